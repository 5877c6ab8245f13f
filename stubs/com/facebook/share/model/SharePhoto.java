/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.share.model.SharePhoto: one picture to
 * share.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Keeps only a bitmap; the SDK class also takes an image URL.
 */
public class SharePhoto {

    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
