package com.sj.pay.sdk.app.common.net.callback;

/**
 * Answer of an OrderService request, delivered on the main thread.
 */
public interface Callback<T> {
	void onSuccess(T data);

	void onError(Throwable error, int errorNo, String message);
}
