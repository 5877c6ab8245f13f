/*
 * Glide transformation whose transform passes each source bitmap to AppUtils.toCircleBitmap with 0
 * as the second argument, ignoring the pool and the requested size.
 */
package com.torrizo.hilolive.database;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torrizo.hilolive.utils.AppUtils;

public class FilterTransform extends BitmapTransformation {

    public FilterTransform(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return AppUtils.toCircleBitmap(source, 0);
    }

    /**
     * Uses the class name as the id, so all instances share one Glide cache key.
     */
    @Override public String getId() {
        return getClass().getName();
    }
}
