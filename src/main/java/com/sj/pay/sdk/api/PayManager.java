/*
 * Singleton entry point of the pay SDK. initSdk must succeed first, since it sets the initialized
 * flag that pay checks. pay registers the caller's callback with the shared PayCallbackDispatcher,
 * validates the request, then routes it: three PayWay channels go to PayLauncher, and the rest
 * create an order through PaymentManager once resources are loaded. All pay failures use
 * resultCode 10002 and differ by errorCode.
 */
package com.sj.pay.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sj.pay.sdk.app.callback.InitCallback;
import com.sj.pay.sdk.app.callback.PayCallback;
import com.sj.pay.sdk.app.common.constant.LogTags;
import com.sj.pay.sdk.app.common.constant.PayWay;
import com.sj.pay.sdk.app.common.constant.SdkInfo;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.model.bean.CreateOrderRequest;
import com.sj.pay.sdk.app.payment.PayCallbackDispatcher;
import com.sj.pay.sdk.app.payment.PayLauncher;
import com.sj.pay.sdk.app.payment.PaymentManager;
import com.sj.pay.sdk.app.util.Logger;
import com.sj.pay.sdk.app.util.NetworkUtils;
import com.sj.pay.sdk.app.utils.OrderParser;
import com.sj.pay.sdk.app.utils.SdkInitializer;

public class PayManager {
	
	private static PayManager ins;
	private boolean initialized = false;
	private PaymentManager payCore = PaymentManager.getInstance();
	private PayLauncher payLauncher = PayLauncher.getInstance();
	private PayCallbackDispatcher errorReporter = PayCallbackDispatcher.getInstance();

	private PayManager(){
	}

	/**
	 * Lazy singleton; synchronized so concurrent first calls create one instance.
	 */
	public synchronized static PayManager getInstance() {
		if (ins == null) {
			ins = new PayManager();
		}
		return ins;
	}

	private void dispatchPay(Context context, String param,
			PayWay payChannel) {
		CreateOrderRequest request = OrderParser.parse(context, param);
		// Alipay, WeiXin and QQ skip the resource check; any other channel needs SdkInitializer to
		// report its resources loaded.
		if (PayWay.Alipay == payChannel
				|| PayWay.WeiXin == payChannel
				|| PayWay.QQ == payChannel) {
			this.payLauncher.pay(context, request, payChannel);
		} else {
			if (!SdkInitializer.getInstance().isResourceLoaded()) {
				reportResourceError();
			} else {
				payCore.createOrder(context, request);
			}
		}
	}

	private void reportResourceError() {
		PayResult result = new PayResult();
		result.resultCode = 10002;
		result.errorCode = 10010;
		result.message = "资源加载异常";
		PayCallbackDispatcher.getInstance().dispatchResult(result);
	}

	private boolean checkPayParams(Context context,
			String param, PayWay payChannel, final PayCallback callback) {
		// Checks run in a fixed order and report only the first failure: not initialized 10002, no
		// network 10008, null channel 10007, empty param 10003. The uninitialized case goes
		// straight to callback; the others go through errorReporter, which pay has just given the
		// same callback.
		boolean result = false;
		
		if (!initialized){
			PayResult payResult = new PayResult();
			payResult.resultCode = 10002;
			payResult.errorCode = 10002;
			payResult.message = "请初始化支付集SDK";
			callback.onPayFailure(payResult);
		} else if (!NetworkUtils.isNetworkAvailable(context)) {
			PayResult payResult = new PayResult();
			payResult.resultCode = 10002;
			payResult.errorCode = 10008;
			payResult.message = "网络异常，请检查网络情况";
			errorReporter.dispatchResult(payResult);
		} else if (payChannel == null) {
			PayResult payResult = new PayResult();
			payResult.resultCode = 10002;
			payResult.errorCode = 10007;
			payResult.message = "请选择支付方式";
			errorReporter.dispatchResult(payResult);
		} else if (TextUtils.isEmpty(param)) {
			PayResult payResult = new PayResult();
			payResult.resultCode = 10002;
			payResult.errorCode = 10003;
			payResult.message = "订单信息异常";
			errorReporter.dispatchResult(payResult);
		} else {
			result = true;
		}
		return result;

	}

	/**
	 * 初始化支付集SDK
	 */
	public void initSdk(Context context, final InitCallback callback) {
		// Calling again re-runs init and overwrites the flag with the new outcome.
		initialized = SdkInitializer.getInstance().init(context);
		
		Logger.log(LogTags.TAG, "sdk_version:" + SdkInfo.getSdkVersion());
		if (initialized) {
			callback.onSuccess(new Bundle());
		} else {
			callback.onFailure(10001, "支付集SDK初始化失败");
		}
	}

	public void pay(Context context, String param, PayWay payChannel,
			PayCallback callback) {
		// Set before the checks so errors dispatched through errorReporter reach this call's
		// callback. Example: after a good init with network, an empty param ends with errorCode
		// 10003 and nothing is sent to a channel.
		errorReporter.setCallback(callback);
		if (checkPayParams(context, param, payChannel, callback)) {
			dispatchPay(context, param, payChannel);
		}
	}

}
