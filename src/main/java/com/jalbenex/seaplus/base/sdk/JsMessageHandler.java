/*
 * Callback that takes a JSON message string and reports whether it handled it.
 */
package com.jalbenex.seaplus.base.sdk;

public interface JsMessageHandler {
    boolean handleMessage(String json);
}
