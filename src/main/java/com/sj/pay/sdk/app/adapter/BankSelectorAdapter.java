/*
 * List adapter that shows PayItem entries as selectable rows. Layout and view ids are resolved by
 * name through ResourceUtils; each row gets a BankViewHolder whose BankItemViews holds the
 * looked-up views, and bindView fills them from the item. selectedIndex decides which row shows
 * the check mark, and each bound row gets an ItemTouchListener that forwards touches to the
 * adapter's listener field.
 */
package com.sj.pay.sdk.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.pay.sdk.app.adapter.base.BaseListAdapter;
import com.sj.pay.sdk.app.adapter.base.BaseViewHolder;
import com.sj.pay.sdk.app.library.image.loader.ImageLoader2;
import com.sj.pay.sdk.app.library.image.loader.ImageOptions;
import com.sj.pay.sdk.app.library.image.loader.options.ScaleType;
import com.sj.pay.sdk.app.model.bean.PayItem;
import com.sj.pay.sdk.app.utils.ResourceUtils;

public class BankSelectorAdapter extends BaseListAdapter<PayItem> {
	
	public interface OnItemClickListener {
		void onItemClick(View view);
	}
	public BankSelectorAdapter(Context context) {
		super(context);
	}
	/**
	 * -1 means no choice yet; only bindView reads it, so a new value shows on a row when that row
	 * is next bound.
	 */
	private int selectedIndex = -1;
	@Override
	public int getLayoutId() {
		return ResourceUtils.getLayoutId(context,
				"pay_item_bank_selector");
	}

	@Override
	public BaseViewHolder<PayItem> createViewHolder(int position, View view) {
		return new BankViewHolder(view);
	}

	/**
	 * Package-visible so ItemTouchListener can reach it; when null, touches are ignored.
	 */
	OnItemClickListener listener;
	public class BankViewHolder extends
		BaseViewHolder<PayItem> {
		public BankViewHolder(View view) {
			views = new BankItemViews(view);
		}

		/**
		 * Kept as a field so ItemTouchListener, which holds only the holder, can reach listener.
		 */
		final BankSelectorAdapter adapter = BankSelectorAdapter.this;
		private BankItemViews views;
		
		@Override
		public void bindView(View view, int position, PayItem item) {
			// Discount text appears only when positive; 0 or less clears it.
			if(item.discount>0){
				views.discountView.setText(String.valueOf(item.discount));
			} else {
				views.discountView.setText("");
			}
			views.nameView.setText(item.name);
			// with nothing selected, the first item shows as checked
			if(selectedIndex>=0&&position==selectedIndex){
				views.checkedFlag.setVisibility(View.VISIBLE);
			} else if(selectedIndex<0&&position==0){
				views.checkedFlag.setVisibility(View.VISIBLE);
			}else {
				views.checkedFlag.setVisibility(View.INVISIBLE);
			}
			
			// Rows without an icon URL show the ic_launcher drawable directly.
			if(!TextUtils.isEmpty(item.iconUrl)){
				ImageLoader2.getInstance().displayImage(item.iconUrl, views.icon, buildImageOptions(context));
			} else {
				views.icon.setImageResource(ResourceUtils.getDrawableId(context, "ic_launcher"));
			}
			if(!TextUtils.isEmpty(item.name)){
				views.contentView.setText(item.name);
			} else {
				views.contentView.setText("");
			}
			// Replaces any listener set by an earlier bind of the same view.
			view.setOnTouchListener(new ItemTouchListener(this));
		}
	}
	
	public ImageOptions buildImageOptions(Context context) {
	
		// ic_launcher stands in while loading, for empty input and on failure; RGB_565 uses two
		// bytes per pixel, with no alpha.
		return new ImageOptions.Builder()
				.loadingImage(ResourceUtils.getDrawableId(context, "ic_launcher")).emptyImage(ResourceUtils.getDrawableId(context, "ic_launcher")).failImage(ResourceUtils.getDrawableId(context, "ic_launcher"))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.scaleType(ScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public class BankItemViews{
		ImageView icon;
		TextView nameView;
		TextView contentView;
		TextView discountView;
		ImageView checkedFlag;
		TextView stateView;
		
		public BankItemViews(View innerView) {
			bindViews(innerView);
		}
		
		private void bindViews(View view) {
			// Ids are resolved by name, and findViewById returns null when the layout lacks one.
			icon = ((ImageView) view.findViewById(ResourceUtils.getId(context, "pay_item_bank_icon_iv")));
			nameView = ((TextView) view.findViewById(ResourceUtils.getId(context, "pay_item_bank_name_tv")));
			contentView = ((TextView) view.findViewById(ResourceUtils.getId(context, "pay_item_content_tv")));
			discountView = ((TextView) view.findViewById(ResourceUtils.getId(context, "pay_item_discount_tv")));
			checkedFlag = ((ImageView) view.findViewById(ResourceUtils.getId(context, "pay_item_checked_flag_iv")));
			stateView = ((TextView) view.findViewById(ResourceUtils.getId(context, "pay_item_state_tv")));
		}
	};
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
