/*
 * Drives the payment flow as a singleton shared with the package's callbacks. createOrder shows a
 * loading dialog and sends the order; OrderCallback then stores the reply in order and calls
 * openBankActivity. submitPayment wraps a token and bank ID into a request for submitOrder.
 * submitOrder shows a progress view and passes the reply to PayResultCallback, which launches
 * payment or reports failure. Each entry point overwrites context, and the callbacks read it
 * later, so the latest caller's context is the one used.
 */
package com.sj.pay.sdk.app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sj.pay.sdk.app.common.view.LoadingDialog;
import com.sj.pay.sdk.app.model.bean.BankPayRequest;
import com.sj.pay.sdk.app.model.bean.CreateOrderRequest;
import com.sj.pay.sdk.app.model.bean.PayBankInfo;
import com.sj.pay.sdk.app.ui.view.PayMethodListActivity;
import com.sj.pay.sdk.app.ui.view.helper.OrderService;
import com.sj.pay.sdk.app.ui.view.helper.ProgressView;

/**
 * 支付流程控制
 */

public class PaymentManager {

    private static PaymentManager instance;

    /**
     * These package-private fields are read and written directly by OrderCallback and
     * PayResultCallback.
     */
    PayLauncher payLauncher;
    PayBankInfo order;
    private LoadingDialog loadingDialog;
    Context context;
    private OrderService orderService = new OrderService();
    PayCallbackDispatcher dispatcher;
    ProgressView progressView;


    private PaymentManager() {
        this.dispatcher = PayCallbackDispatcher.getInstance();
        this.payLauncher = PayLauncher.getInstance();
        this.progressView = new ProgressView();
    }

    public static synchronized PaymentManager getInstance() {
        if (null == instance) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * 跳转选银行页面
     */
    void openBankActivity(Context context, PayBankInfo bankInfo) {
        this.context = context;
        Intent it = new Intent(context, PayMethodListActivity.class);
        Bundle bundle = new Bundle();
        // Passed as a Serializable extra under the key "bankInfo".
        bundle.putSerializable("bankInfo", bankInfo);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    public void showLoading(Activity activity,String hint) {
        // An existing dialog is reused as it is, so a new hint is ignored until dismissLoading
        // clears it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity,hint);
        }
        loadingDialog.show();
    }


    public void submitPayment(Context context, String sessionToken, String bankId) {
        this.context = context;
        BankPayRequest request = new BankPayRequest();
        request.token = sessionToken;
        request.bankId = bankId;
        submitOrder(context, request);
    }


    public void createOrder(Context context, CreateOrderRequest request) {
        this.context = context;
        // The cast requires an Activity; any other Context throws ClassCastException here.
        showLoading((Activity) context,"正在创建订单...");
        orderService.createOrder(context, request, new OrderCallback(this));
    }

    public void submitOrder(Context context, BankPayRequest request) {
        this.context = context;
        progressView.show( (Activity) this.context, "订单处理中...");
        orderService.submitOrder(this.context, request, new PayResultCallback(this));
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared, shown or not, so that the next showLoading builds a dialog for its own activity
        // and hint.
        loadingDialog = null;
    }
}
