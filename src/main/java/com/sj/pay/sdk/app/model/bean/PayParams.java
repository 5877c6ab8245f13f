package com.sj.pay.sdk.app.model.bean;

/**
 * Parameters of a finished payment, passed to PayLauncher.onPayResult.
 */
public class PayParams {
}
