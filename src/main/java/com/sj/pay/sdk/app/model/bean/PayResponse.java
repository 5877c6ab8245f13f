package com.sj.pay.sdk.app.model.bean;

/**
 * Answer to a submitted order.
 */
public class PayResponse {
	public CreateOrderRequest order;
}
