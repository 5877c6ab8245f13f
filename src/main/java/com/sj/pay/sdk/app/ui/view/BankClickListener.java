/*
 * Click handler for the bank row that only shows the activity's selection dialog; the chosen item
 * comes back through DialogDismissListener.
 */
package com.sj.pay.sdk.app.ui.view;

import android.view.View;

/**
 * 打开选择弹框
 */
class BankClickListener implements View.OnClickListener {
	final PayMethodListActivity activity;

	BankClickListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingDialog.show();
	}
}
