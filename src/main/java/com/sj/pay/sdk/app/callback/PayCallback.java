package com.sj.pay.sdk.app.callback;

import com.sj.pay.sdk.app.model.PayResult;

/**
 * The host's payment callback, called by PayCallbackDispatcher.
 */
public interface PayCallback {
	void onPaySuccess(String code);

	void onPayFailure(PayResult result);
}
