package com.sj.pay.sdk.app.common.constant;

/**
 * The ways a payment can be made.
 */
public enum PayWay {
	Alipay, WeiXin, QQ,
	/** Any other way: the pay server lists its bags and banks (PayMethodListActivity) to choose from. */
	Bank
}
