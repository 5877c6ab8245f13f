/*
 * Pay callback for the method list activity: success and cancel close the activity, while onError
 * does nothing and leaves it open.
 */
package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.model.PayResult;

class PayCallbackImpl implements PayCallback2 {
	final PayMethodListActivity activity;

	PayCallbackImpl(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(PayResult payResult) {
		activity.finish();
	}

	@Override
	public void onError(String payType, String errorCode, String errorMessage) {

	}

	@Override
	public void onCancel(PayResult payResult) {
		activity.finish();
	}
}
