package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.model.PayResult;

/**
 * Closes the method list on success or cancel. onError leaves it open.
 */
class PayCallbackImpl implements PayCallback2 {
	final PayMethodListActivity controller;

	PayCallbackImpl(PayMethodListActivity controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess(PayResult payResult) {
		controller.finish();
	}

	@Override
	public void onError(String payType, String errorCode, String errorMessage) {

	}

	@Override
	public void onCancel(PayResult payResult) {
		controller.finish();
	}
}
