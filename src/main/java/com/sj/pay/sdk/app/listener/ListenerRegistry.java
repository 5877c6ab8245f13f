/*
 * Keeps an ordered list of listeners and passes each payment result on to all of them.
 */
package com.sj.pay.sdk.app.listener;

import com.sj.pay.sdk.app.model.PayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners PayCallbackDispatcher notifies after the host's callback.
 */
public class ListenerRegistry {
	private List<PayCallback2> listeners = new ArrayList<PayCallback2>();

	public void addListener(PayCallback2 listener) {
		listeners.add(listener);
	}

	public void notifySuccess(PayResult result) {
		// The loop runs over a copy, so a listener may add listeners during notification.
		// Listeners added this way are called only for the next result.
		for (PayCallback2 listener : new ArrayList<PayCallback2>(listeners)) {
			listener.onSuccess(result);
		}
	}

	public void notifyFailure(PayResult result) {
		for (PayCallback2 listener : new ArrayList<PayCallback2>(listeners)) {
			// Failures are delivered through onCancel.
			listener.onCancel(result);
		}
	}
}
