package com.sj.pay.sdk.app.model;

/**
 * A payment result: resultCode 10001 is success and 10002 failure; errorCode tells which.
 */
public class PayResult {
	public int resultCode;
	public int errorCode;
	public String message;
}
