/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.share.model.ShareLinkContent: a link to
 * share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the link URL; the SDK class also takes a quote.
 */
public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
