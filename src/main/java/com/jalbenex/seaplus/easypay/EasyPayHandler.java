package com.jalbenex.seaplus.easypay;

import com.android.easy2pay.PaymentService;

public final class EasyPayHandler extends BasePayHandler {
	private PaymentService payService;

	/**
	 * Lifecycle calls are forwarded only once a payment service exists.
	 */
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
