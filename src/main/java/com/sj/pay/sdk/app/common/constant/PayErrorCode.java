/*
 * Maps numeric error codes to user-facing messages. getMessage checks every constant in turn and
 * falls back to a generic failure message for any unknown code.
 */
package com.sj.pay.sdk.app.common.constant;

/**
 * Error codes the pay page reports, with their messages.
 */
public enum PayErrorCode {
	PAY_ERROR_NOT_WAY(10015, "暂不支持该支付方式");

	private final int code;
	private final String message;

	PayErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public static String getMessage(int code) {
		for (PayErrorCode error : values()) {
			if (error.code == code) {
				return error.message;
			}
		}
		return "支付失败";
	}
}
