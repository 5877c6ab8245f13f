/*
 * Image load listener for one pay item. When the bitmap arrives, it is scaled and blurred with
 * ImageUtils and shown in the target view. This is skipped if the item was cancelled while
 * loading. Start, fail and cancel events are ignored.
 */
package com.sj.pay.sdk.app.ui.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.sj.pay.sdk.app.lib.imageloader.core.assist.ImageLoadFailReason;
import com.sj.pay.sdk.app.lib.imageloader.core.listener.ImageLoadListener;
import com.sj.pay.sdk.app.model.bean.PayItem;
import com.sj.pay.sdk.app.util.ImageUtils;

class BagCheckClickListener implements ImageLoadListener {
	final PayMethodListActivity activity;
	private final PayItem item;

	BagCheckClickListener(PayMethodListActivity activity, PayItem item) {
		this.activity = activity;
		this.item = item;
	}


	@Override
	public void onLoadStart(String imageUri, View view) {
	}

	@Override
	public void onLoadComplete(String imageUri, View view, Bitmap loadedBitmap) {
		// The cancelled flag is read only at completion, so an item cancelled during the load
		// keeps whatever image the view already had.
		if (!item.cancelled) {
			Bitmap scaleBmp = ImageUtils.blur(ImageUtils.scale(loadedBitmap, 40), 5);

			// The loader must have been given an ImageView as its target, or this cast throws.
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(scaleBmp);
		}
	}

	@Override
	public void onLoadFail(String imageUri, View view,
						   ImageLoadFailReason failReason) {

	}

	@Override
	public void onLoadCancel(String imageUri, View view) {

	}


}
