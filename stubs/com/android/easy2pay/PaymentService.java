/*
 * Stand-in for easy2pay's com.android.easy2pay.PaymentService (not served by any registry).
 * Only the members the app calls: the lifecycle calls EasyPayHandler forwards. It takes no
 * payment, so nothing is ever paid through it.
 */
package com.android.easy2pay;

public class PaymentService {
	public void onResume() {
	}

	public void onPause() {
	}
}
