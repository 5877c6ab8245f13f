package com.sj.pay.sdk.app.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A created order with the channels it can be paid with.
 */
public class PayBankInfo implements Serializable {
	public Data data;

	public static class Data implements Serializable {
		public List<PayItem> bagList;
		public List<PayItem> bankList;
		public String orderNo;
		public String amount;
		public String orderTitle;
		public String maxFavorableAmount;
	}
}
