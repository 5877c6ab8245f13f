/*
 * Posted by PayController.delayQuery to query the order once after a delay, but only if the user
 * has paid and is not leaving.
 */
package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.util.Logger;

class DelayedQueryRunnable implements Runnable {
	final PayController controller;

	DelayedQueryRunnable(PayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		Logger.log("PaySdkFlow", "isLeave>>" + controller.leaving + "=======isPay>>" + controller.paid);
		if (!controller.leaving && controller.paid) {
			Logger.log("PaySdkFlow", "delayQuery");
			controller.queryOrder(controller.orderNo, controller.tradeNo);
			// Clearing paid stops a later run from querying the same order again.
			controller.setPaid(false);
		}
		// Cleared in both branches so delayQuery can schedule the next run.
		controller.queryState.querying = false;
	}
}
