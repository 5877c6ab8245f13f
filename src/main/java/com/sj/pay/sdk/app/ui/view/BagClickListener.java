/*
 * Click handler that marks the bag check view as selected and fills the order info from the
 * PayItem stored in that view's tag.
 */
package com.sj.pay.sdk.app.ui.view;

import android.view.View;

import com.sj.pay.sdk.app.model.bean.PayItem;

class BagClickListener implements View.OnClickListener {
	final PayMethodListActivity activity;

	BagClickListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectCheckView(activity.bagCheckView);
		activity.fillOrderInfo((PayItem) activity.bagCheckView.getTag());
	}
}
