/*
 * Selection listener for the activity's choice dialog that closes the dialog and stores the chosen
 * PayItem as the selection. It then refreshes the selected-row display and the order info from
 * that item.
 */
package com.sj.pay.sdk.app.ui.view;

import com.sj.pay.sdk.app.model.bean.PayItem;
import com.sj.pay.sdk.app.ui.view.dialog.LoadingDialog;

/**
 * 弹框完成选择后的监听
 */
class DialogDismissListener implements LoadingDialog.ItemSelectListener {
	final PayMethodListActivity activity;

	DialogDismissListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int which, PayItem item) {
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		activity.selectedItem = item;
		activity.updateSelectedItem(activity.selectedItem);
		activity.fillOrderInfo(item);
	}
}
