/*
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.ImageObject, which no registry serves: the
 * picture of a Weibo share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
