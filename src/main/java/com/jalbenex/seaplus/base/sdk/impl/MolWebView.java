/*
 * Sets up a web view for pay pages: each construction builds a ProgressWebView with its own chrome
 * and view clients, enables JavaScript, wipes history, form data and cache, and installs it with
 * setAdapter. Page alert() calls carry JSON messages that go to the JsMessageHandler set through
 * setMolWebViewPresenter, and the chrome client feeds load progress to the adapter's bar.
 */
package com.jalbenex.seaplus.base.sdk.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbenex.seaplus.base.sdk.JsMessageHandler;
import com.jalbenex.seaplus.base.sdk.ProgressWebView;
import com.jalbenex.seaplus.base.sdk.ToolWebView;

public class MolWebView extends ToolWebView {

	public MolWebView(Context context) {
		super(context);
		initView();
	}

	public MolWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private JsMessageHandler presenter;
	private ProgressWebView progressWebView;
	private String sslErrorMessage = "Server SSL Certificate seems invalid. Do you want to continue ?";
	private void initView() {
		progressWebView = new ProgressWebView(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String jsonMessage,
					JsResult result) {
				com.jalbenex.seaplus.DebugLog.log("jsonMessage = " + jsonMessage);
				boolean handled = false;
				// presenter is used without a null check, so setMolWebViewPresenter must run
				// before a page raises an alert; returning true after confirm keeps the dialog
				// from showing, and false leaves the alert to default handling.
				if (presenter.handleMessage(jsonMessage)) {
					result.confirm();
					handled = true;
				}
				return handled;
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					newProgress = 0;
				}
				// This client replaces ProgressChromeClient, so progress reaches the bar only
				// through this call, with 100 mapped to 0 to hide a finished bar.
				progressWebView.setProgress(newProgress);
				view.invalidate();
			}
		}, new WebViewClient(){
			@Override
			public void onReceivedSslError(
					WebView view, final SslErrorHandler handler, SslError error) {
				// The default WebViewClient implementation cancels the load on an SSL error.
				super.onReceivedSslError(view, handler, error);
			}
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				boolean handled = true;
				// sms links go to an ACTION_VIEW intent started from the view's context and are
				// not loaded in the page.
				if (url.startsWith("sms")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					intent.setData(Uri.parse(url));
					view.getContext().startActivity(intent);
				} else if (url.startsWith("https://web-pay.line.me")) {
					// LINE Pay pages get a desktop Firefox user agent
					view.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
				} else {
					handled = false;
				}
				// True for the web-pay prefix too, so the WebView does not load that URL itself
				// here; only the user agent for later loads changes.
				return handled;
			}
		});
		
		progressWebView.setProgressVisible(true);
		getSettings().setJavaScriptEnabled(true);
		clearHistory();
		clearFormData();
		clearCache(true);
		this.setAdapter(progressWebView);
	}

	public void setMolWebViewPresenter(JsMessageHandler presenter) {
		this.presenter = presenter;
	}
}
