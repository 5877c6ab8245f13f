package com.sj.pay.sdk.app.listener;

import com.sj.pay.sdk.app.model.PayResult;

/**
 * The SDK's own listeners on payment results, kept in ListenerRegistry.
 */
public interface PayCallback2 {
	void onSuccess(PayResult result);

	void onError(String payType, String errorCode, String errorMessage);

	void onCancel(PayResult result);
}
