/*
 * Handles the reply to an order-creation request from PaymentManager.createOrder. Either way it
 * first dismisses the loading dialog. A reply with an order number opens the bank selection
 * screen; an empty order number or a request error is reported as a failure through the shared
 * dispatcher.
 */
package com.sj.pay.sdk.app.payment;

import android.text.TextUtils;

import com.sj.pay.sdk.app.common.net.callback.Callback;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.model.bean.PayBankInfo;
import com.sj.pay.sdk.app.util.Logger;

class OrderCallback implements Callback<PayBankInfo> {
    final PaymentManager manager;
    PayResult result;

    public OrderCallback(PaymentManager manager) {
        this.manager = manager;
        this.result = new PayResult();
    }

    @Override
    public void onSuccess(PayBankInfo bankInfo) {
        manager.dismissLoading();
        manager.order = bankInfo;
        // resultCode 10002 is the value PayCallbackDispatcher routes to onPayFailure.
        if (TextUtils.isEmpty(bankInfo.data.orderNo)) {
            result.resultCode = 10002;
            result.errorCode = 10003;
            result.message = "系统繁忙，请稍后再试";
            manager.dispatcher.dispatchResult(result);
        } else {
            manager.openBankActivity(manager.context, bankInfo);
        }
    }

    @Override
    public void onError(Throwable e, int errorNo, String strMsg) {
        Logger.log("PayOrder", "errorNo>>" + errorNo + "======errorMessage>>" + strMsg);
        manager.dismissLoading();
        result.resultCode = 10002;
        result.message = strMsg;
        result.errorCode = errorNo;
        // Error 2214 is reported with code 10003 and the same fixed message used for an empty
        // order number.
        if (errorNo == 2214) {
            result.errorCode = 10003;
            result.message = "系统繁忙，请稍后再试";
        }
        manager.dispatcher.dispatchResult(result);
    }
}
