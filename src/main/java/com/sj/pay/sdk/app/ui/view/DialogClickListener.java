/*
 * Result dialog listener for PayController. Confirm and cancel behave the same way: each closes
 * the dialog if it is showing and re-queries the order using the controller's stored order and
 * trade numbers.
 */
package com.sj.pay.sdk.app.ui.view;

import android.view.View;
import com.sj.pay.sdk.app.ui.view.dialog.ResultDialog;

class DialogClickListener implements ResultDialog.ResultDialogListener {
	final PayController controller;

	DialogClickListener(PayController controller) {
		this.controller = controller;
	}

	@Override
	public void onConfirm(View v) {
		// Dismiss only when showing, so a click arriving after the dialog closed does nothing
		// extra.
		if (controller.resultDialog != null && controller.resultDialog.isShowing()) {
			controller.resultDialog.dismiss();
		}
		controller.queryOrder(controller.orderNo, controller.tradeNo);
	}

	@Override
	public void onCancel(View v) {
		if (controller.resultDialog != null && controller.resultDialog.isShowing()) {
			controller.resultDialog.dismiss();
		}
		controller.queryOrder(controller.orderNo, controller.tradeNo);
	}
}
