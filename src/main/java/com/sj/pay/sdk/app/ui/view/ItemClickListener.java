package com.sj.pay.sdk.app.ui.view;

import android.view.View;
import android.widget.ImageView;

import com.sj.pay.sdk.app.model.bean.PayItem;

/**
 * A tap on a bank row selects that row's channel.
 */
class ItemClickListener implements View.OnClickListener {
	final PayMethodListActivity activity;

	ItemClickListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View row) {
		// The check image has id 2 inside its row and carries the row's PayItem as its tag.
		ImageView checkView = (ImageView) row.findViewById(2);
		activity.selectCheckView(checkView);
		activity.fillOrderInfo((PayItem) checkView.getTag());
	}
}
