/*
 * Pay button handler that first checks network access and that a method is selected. It then reads
 * the PayItem from the tag of the selected check view and submits the activity's order with that
 * item's id.
 */
package com.sj.pay.sdk.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.sj.pay.sdk.app.model.bean.PayItem;
import com.sj.pay.sdk.app.payment.PaymentManager;
import com.sj.pay.sdk.app.util.NetworkUtils;

/**
 * 支付按钮点击
 */
class PayClickListener implements View.OnClickListener {
	final PayMethodListActivity activity;

	PayClickListener(PayMethodListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each failed check shows a toast and returns without submitting.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, "网络异常，请检查网络情况",
					1000).show();
			return;
		}

		// A negative selectedIndex means no method has been chosen yet; otherwise it indexes
		// checkedViews.
		if (activity.selectedIndex < 0) {
			Toast.makeText(activity, "请选择支付方式",
					1000).show();
			return;
		}

		ImageView target = activity.checkedViews.get(activity.selectedIndex);
		PayItem item = (PayItem) target.getTag();
		PaymentManager.getInstance().submitPayment(activity, activity.orderNo,
				String.valueOf(item.id));
	}
}
