package com.sj.pay.sdk.app.utils;

import android.content.Context;

import com.sj.pay.sdk.app.model.bean.CreateOrderRequest;

/**
 * Turns the host's signed order string ("appKey=...&sign=...") into an order request.
 */
public class OrderParser {
	public static CreateOrderRequest parse(Context context, String param) {
		CreateOrderRequest request = new CreateOrderRequest();
		request.paySign = param;
		return request;
	}
}
