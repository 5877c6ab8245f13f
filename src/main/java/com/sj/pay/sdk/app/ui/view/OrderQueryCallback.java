/*
 * Callback for PayController.queryOrder that dismisses the loading view in both outcomes. It then
 * passes handleQueryStatus either the returned order status or the error number.
 */
package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.common.net.callback.Callback;
import com.sj.pay.sdk.app.model.bean.OrderQueryResult;
import com.sj.pay.sdk.app.util.Logger;

class OrderQueryCallback implements Callback<OrderQueryResult> {
	final PayController controller;

	OrderQueryCallback(PayController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess(OrderQueryResult result) {
		if (controller.loadingDialog != null)
			controller.loadingDialog.dismiss();

		// A missing result, data or info is turned into an error with errorNo -1, which
		// handleQueryStatus reports as 10002/13001.
		if (result == null || result.data == null
				|| result.data.info == null) {
			this.onError(null, -1, null);
			return;
		}

		Logger.log("PaySdkQuery", "订单查询成功:>>>" + result.data.info.status);
		controller.handleQueryStatus(result.data.info.status);
	}

	@Override
	public void onError(Throwable t, int errorNo, String strMsg) {
		if (controller.loadingDialog != null)
			controller.loadingDialog.dismiss();
		Logger.log("PaySdkQuery", "订单查询失败:>>>" + strMsg);
		controller.handleQueryStatus(errorNo);
	}
}
