/*
 * Shows the controller's result dialog once the 10 s delay posted by showResultDialog has passed.
 */
package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.util.Logger;

class ResultDialogRunnable implements Runnable {
	final PayController controller;

	ResultDialogRunnable(PayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		Logger.log("PaySdkFlow", "resultDialog.show()");
		controller.resultDialog.show();
	}
}
