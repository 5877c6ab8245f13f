package com.sj.pay.sdk.app.adapter.base;

import android.view.View;

/**
 * Fills one row of a BaseListAdapter.
 */
public abstract class BaseViewHolder<T> {
	public abstract void bindView(View view, int position, T item);
}
