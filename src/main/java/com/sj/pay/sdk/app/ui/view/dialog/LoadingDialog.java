/*
 * Shows pay items as a single-choice list in a dialog built in code, then marks and reports the
 * row that was tapped.
 */
package com.sj.pay.sdk.app.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sj.pay.sdk.app.adapter.BankSelectorAdapter;
import com.sj.pay.sdk.app.model.bean.PayItem;

import java.util.List;

/**
 * Picker of the order's bag items: a list of rows; picking one tells the listener.
 */
public class LoadingDialog extends Dialog {

	public interface ItemSelectListener {
		/**
		 * which is the position of the tapped row in the list.
		 */
		void onItemSelected(int which, PayItem item);
	}

	private BankSelectorAdapter adapter;
	private ItemSelectListener listener;

	public LoadingDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adapter = new BankSelectorAdapter(activity);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored and the list redrawn before the listener runs, so the
				// mark shows even when no listener is set. The dialog stays open after a pick.
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onItemSelected(position, adapter.getItem(position));
				}
			}
		});
		setContentView(list);
	}

	public void setItems(List<PayItem> items) {
		adapter.setItems(items);
	}

	public void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}
}
