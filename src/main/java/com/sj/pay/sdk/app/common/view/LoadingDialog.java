/*
 * Builds a small progress dialog entirely in code, with no layout resource.
 */
package com.sj.pay.sdk.app.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sj.pay.sdk.app.util.DimenUtil;

/**
 * A spinner with a hint, which the user cannot dismiss.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Activity activity, String hint) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp is converted to pixels once and used both as the padding on all sides and as the
		// gap before the hint.
		int padding = DimenUtil.dip2px(activity, 16);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(activity));
		TextView hintView = new TextView(activity);
		hintView.setText(hint);
		hintView.setPadding(padding, 0, 0, 0);
		layout.addView(hintView);
		setContentView(layout);
		// Back presses and outside taps do not close it, so the owner must call dismiss.
		setCancelable(false);
	}
}
