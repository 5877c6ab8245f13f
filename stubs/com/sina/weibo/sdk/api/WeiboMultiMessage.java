/*
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.WeiboMultiMessage, which no registry
 * serves: a Weibo share's text and picture.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
