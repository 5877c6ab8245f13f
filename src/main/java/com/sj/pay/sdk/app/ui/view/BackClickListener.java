/*
 * Back button handler that closes the payment method list activity and then tells it the payment
 * was cancelled.
 */
package com.sj.pay.sdk.app.ui.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final PayMethodListActivity activity;

	BackClickListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
		activity.cancelPay();
	}
}
