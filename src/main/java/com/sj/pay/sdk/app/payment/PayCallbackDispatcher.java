/*
 * Single process-wide point that turns a PayResult into calls on the host's PayCallback and on
 * registered PayCallback2 listeners. PaymentManager, its order callbacks and PayLauncher all reach
 * it through getInstance. setCallback must run before results arrive: with no callback set,
 * dispatchResult drops the result and the listeners hear nothing either.
 */
package com.sj.pay.sdk.app.payment;

import android.text.TextUtils;

import com.sj.pay.sdk.app.listener.ListenerRegistry;
import com.sj.pay.sdk.app.callback.PayCallback;
import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.util.Logger;

/**
 * 支付结果分发者
 */

public class PayCallbackDispatcher {
    private static PayCallbackDispatcher instance;
    private PayCallback callback;
    private ListenerRegistry listeners = new ListenerRegistry();

    private PayCallbackDispatcher() {
    }

    public static synchronized PayCallbackDispatcher getInstance() {
        if (null == instance) {
            instance = new PayCallbackDispatcher();
        }
        return instance;
    }

    public void dispatchResult(PayResult result) {
        Logger.log("PayDispatch", "onPayment>>回调");
        if (this.callback != null) {
            // Only 10001 (success) and 10002 (failure) are forwarded, to the callback first and
            // then to the listeners; any other code is ignored.
            switch (result.resultCode) {
                case 10001:
                    this.callback.onPaySuccess(String.valueOf(result.errorCode));
                    this.listeners.notifySuccess(result);
                    break;
                case 10002:
                    // A failure with no message gets a default one before the callback or
                    // listeners see it.
                    if (TextUtils.isEmpty(result.message)) {
                        result.message = "支付失败";
                    }
                    this.callback.onPayFailure(result);
                    this.listeners.notifyFailure(result);
                    break;
                default:
                    break;
            }
        }
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void addListener(PayCallback2 callback) {
        this.listeners.addListener(callback);
    }

    public ListenerRegistry getListeners() {
        return this.listeners;
    }
}
