/*
 * Keeps at most one loading dialog, closing any earlier one before it shows the next.
 */
package com.sj.pay.sdk.app.ui.view.helper;

import android.app.Activity;

import com.sj.pay.sdk.app.common.view.LoadingDialog;

/**
 * Shows one spinner at a time over an activity.
 */
public class ProgressView {
	private LoadingDialog dialog;

	public void show(Activity activity) {
		show(activity, "请稍候...");
	}

	public void show(Activity activity, String hint) {
		dismiss();
		// A finishing activity gets no new dialog, but the old one is still dismissed first.
		if (activity.isFinishing()) {
			return;
		}
		dialog = new LoadingDialog(activity, hint);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
