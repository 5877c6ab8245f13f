/*
 * Forwards a row's touch events to the adapter's listener.
 */
package com.sj.pay.sdk.app.adapter;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {

	final BankSelectorAdapter.BankViewHolder holder;

	ItemTouchListener(BankSelectorAdapter.BankViewHolder bankViewHolder) {
		holder = bankViewHolder;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(holder.adapter.listener != null){
			holder.adapter.listener.onItemClick(view);
		}
		// Fires on every MotionEvent, not only taps; returning false leaves the event unconsumed.
		return false;
	}
}
