/*
 * Starts the payment screen for a created order and keeps what the last payment reported. pay
 * records the context and payment way, registers a PayStateListener with PayCallbackDispatcher,
 * then starts PayActivity with the order's paySign. That listener writes payToken, payRedirect,
 * payExtra and resultReceived back into this singleton.
 */
package com.sj.pay.sdk.app.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sj.pay.sdk.app.common.constant.PayWay;
import com.sj.pay.sdk.app.listener.PayCallback2;
import com.sj.pay.sdk.app.model.bean.CreateOrderRequest;
import com.sj.pay.sdk.app.model.bean.PayParams;

public class PayLauncher {
    private static PayLauncher instance;

    private PayWay payWay;
    private Context context;
    /**
     * Package-private so PayStateListener can fill them; resultReceived starts false and is set
     * true only there.
     */
    String payToken;
    String payRedirect;
    String payExtra;
    boolean resultReceived = false;
    /**
     * 默认不显示UI
     */
    private boolean showUi = false;
    private PayCallback2 payListener;

    private PayLauncher() {
        payListener = new PayStateListener(this);
    }

    public static synchronized PayLauncher getInstance() {
        if (instance == null) {
            instance = new PayLauncher();
        }
        return instance;
    }


    private void launchPayActivity(Context context, String paySign) {
        this.context = context;
        Intent intent = new Intent();
        // The activity is named by a class string in the host app's own package, so it has to be
        // declared in that app's manifest.
        intent.setClassName(context.getPackageName(), "com.sj.pay.sdk.app.ui.view.PayActivity");
        Bundle args = new Bundle();
        args.putString("paySign", paySign);
        // Alipay, WeiXin and QQ map to "1", "2" and "3"; any other or null way sends no payWay
        // extra.
        if (payWay == PayWay.Alipay) {
            args.putString("payWay", "1");
        } else if (payWay == PayWay.WeiXin) {
            args.putString("payWay", "2");
        } else if (payWay == PayWay.QQ) {
            args.putString("payWay", "3");
        }
        args.putBoolean("hasUi", showUi);
        intent.putExtras(args);
        context.startActivity(intent);
    }


    public void pay(Context context, CreateOrderRequest request, PayWay payWay) {
        this.context = context;
        this.payWay = payWay;
        PayCallbackDispatcher.getInstance().addListener(payListener);
        launchPayActivity(this.context, request.paySign);
    }

    public void onPayResult(Context context, PayParams pay, PayWay payWay) {

    }
}
