/*
 * Backs an Android list with a replaceable item list. Each row view is inflated once and then
 * reused together with the holder stored on it.
 */
package com.sj.pay.sdk.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are inflated from getLayoutId() and filled by a BaseViewHolder kept
 * in the row's tag.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public abstract int getLayoutId();

	public abstract BaseViewHolder<T> createViewHolder(int position, View view);

	public void setItems(List<T> items) {
		// A null list becomes an empty one, so getCount never sees null. A given list is kept as
		// is, so outside changes show only after the next notify.
		this.items = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items across setItems.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			holder = createViewHolder(position, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row must come from this adapter, since its tag is cast back to a holder.
			holder = (BaseViewHolder<T>) convertView.getTag();
		}
		holder.bindView(convertView, position, getItem(position));
		return convertView;
	}
}
