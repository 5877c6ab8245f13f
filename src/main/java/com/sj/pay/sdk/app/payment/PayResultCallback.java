/*
 * Handles the reply to a bank-payment submission from PaymentManager.submitOrder. On success it
 * hands the returned order to PayLauncher, choosing the payment way by which payment info is
 * present. On error it reports a failure through the dispatcher.
 */
package com.sj.pay.sdk.app.payment;

import android.text.TextUtils;

import com.sj.pay.sdk.app.common.constant.PayWay;
import com.sj.pay.sdk.app.common.net.callback.Callback;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.model.bean.PayResponse;

/**
 * 订单提交结果回调，成功时调起对应的支付方式
 */

class PayResultCallback implements Callback<PayResponse> {
    final PaymentManager manager;
    PayResult result;

    PayResultCallback(PaymentManager manager) {
        this.manager = manager;
        this.result = new PayResult();
    }

    @Override
    public void onSuccess(PayResponse data) {
        manager.progressView.dismiss();
        // Alipay info wins when both are present; if neither is, nothing is launched and no result
        // is dispatched.
        if (!TextUtils.isEmpty(data.order.alipayInfo)) {
            ///调起支付宝支付
            manager.payLauncher.pay(manager.context, data.order, PayWay.Alipay);
        } else if (!TextUtils.isEmpty(data.order.wechatInfo)) {
            ///调起微信支付
            manager.payLauncher.pay(manager.context, data.order, PayWay.WeiXin);
        }
    }

    @Override
    public void onError(Throwable error, int errorCode, String errorMsg) {
        manager.progressView.dismiss();
        result.resultCode = 10002;
        result.errorCode = errorCode;
        result.message = errorMsg;
        manager.dispatcher.dispatchResult(result);
    }


}
