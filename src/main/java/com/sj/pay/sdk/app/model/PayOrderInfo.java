package com.sj.pay.sdk.app.model;

/**
 * The order and the channel chosen for it on the method list.
 */
public class PayOrderInfo {
	public String channelId;
	public String channelName;
	public String favorableAmount;
	public String amount;
	public String orderNo;
	public String payAmount;
	public String channelCode;
}
