/*
 * Holds one recharge order's number, its product, pay and type ids, a completed flag and a times
 * counter; the full constructor builds a row in one call.
 */
package com.torrizo.hilolive.databean;

/**
 * A recharge order kept in pay_order until the server confirms it (completed 1).
 */
public class PayOrder {

    private String orderNo;
    private int productId;
    private int payId;
    private int typeId;
    private int completed;
    /**
     * Stored as given; nothing in this class increments it.
     */
    private int times;

    public PayOrder() {
    }

    /**
     * Arguments follow the field order orderNo, productId, payId, typeId, completed, times.
     * Swapping any of the int arguments still compiles, so keep call sites in this order.
     */
    public PayOrder(String orderNo, int productId, int payId, int typeId, int completed, int times) {
        this.orderNo = orderNo;
        this.productId = productId;
        this.payId = payId;
        this.typeId = typeId;
        this.completed = completed;
        this.times = times;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
