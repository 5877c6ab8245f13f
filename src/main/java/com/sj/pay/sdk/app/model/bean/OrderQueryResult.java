package com.sj.pay.sdk.app.model.bean;

/**
 * Answer to an order query: data.info.status is 1 or 5 paid, 2 failed, 3 unpaid.
 */
public class OrderQueryResult {
	public Data data;

	public static class Data {
		public Info info;
	}

	public static class Info {
		public int status;
	}
}
