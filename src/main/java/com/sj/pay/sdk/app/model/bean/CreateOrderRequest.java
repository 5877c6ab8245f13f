package com.sj.pay.sdk.app.model.bean;

/**
 * An order to pay: its signed parameters, and the pay info for Alipay or WeChat once submitted.
 */
public class CreateOrderRequest {
	public String paySign;
	public String alipayInfo;
	public String wechatInfo;
}
