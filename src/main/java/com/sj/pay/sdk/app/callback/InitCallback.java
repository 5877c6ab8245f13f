/*
 * Reports the outcome of SDK setup: a bundle on success, or a code and a message on failure.
 */
package com.sj.pay.sdk.app.callback;

import android.os.Bundle;

/**
 * Result of PayManager.initSdk.
 */
public interface InitCallback {
	void onSuccess(Bundle bundle);

	void onFailure(int code, String message);
}
