/*
 * Pay handler that takes JS messages from the web view and forwards host resume and pause calls to
 * its PaymentService.
 */
package com.jalbenex.seaplus.easypay;

import com.android.easy2pay.PaymentService;
import com.jalbenex.seaplus.DebugLog;
import com.jalbenex.seaplus.base.sdk.JsMessageHandler;

public final class EasyPayHandler extends BasePayHandler implements JsMessageHandler {
	private PaymentService payService = new PaymentService();

	/**
	 * The pay page's JS messages (MolWebView's alerts) are logged and consumed.
	 */
	@Override
	public boolean handleMessage(String json) {
		DebugLog.log("pay message = " + json);
		// Always true, so MolWebView confirms every alert without showing it.
		return true;
	}

	public void resume() {
		if(payService!=null){
			payService.onResume();
		}
	}

	public void pause() {
		if(payService!=null){
			payService.onPause();
		}
	}

}
