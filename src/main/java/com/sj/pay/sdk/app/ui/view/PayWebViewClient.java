/*
 * Forwards a PayActivity's WebView events to its webHandler. Page and SSL errors are reported
 * through onLoadError, and every SSL error also cancels the load. Each URL load decision is
 * delegated to handleUrl.
 */
package com.sj.pay.sdk.app.ui.view;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sj.pay.sdk.app.util.Logger;

class PayWebViewClient extends WebViewClient {
	
	final PayActivity activity;

	PayWebViewClient(PayActivity payActivity) {
		activity = payActivity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.webHandler.onLoadError(failingUrl);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Logger.debug("weblog", "SslError error>>" + error.toString() + "code>>"
				+ error.getPrimaryError());
		// Every SSL error is cancelled, so the page never loads past one. Only primary error
		// SSL_INVALID skips the onLoadError report.
		if (error.getPrimaryError() != SslError.SSL_INVALID) {
			activity.webHandler.onLoadError(error.getUrl());
		}
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; false lets it load
		// normally.
		return activity.webHandler.handleUrl(view.getContext(), url);
	}
	
}
