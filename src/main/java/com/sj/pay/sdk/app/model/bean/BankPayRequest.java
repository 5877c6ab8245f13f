package com.sj.pay.sdk.app.model.bean;

/**
 * Pays an order with the chosen channel.
 */
public class BankPayRequest {
	public String token;
	public String bankId;
}
