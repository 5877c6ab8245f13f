package com.sj.pay.sdk.app.model.bean;

import java.io.Serializable;

/**
 * One pay channel (a bag or a bank) offered for an order.
 */
public class PayItem implements Serializable {
	public int id;
	public String name;
	public String code;
	public String iconUrl;
	public String description;
	public boolean available;
	public boolean cancelled;
	public double payAmount;
	public double perOrderLimit;
	public double favorableAmount;
	public double discount;
}
