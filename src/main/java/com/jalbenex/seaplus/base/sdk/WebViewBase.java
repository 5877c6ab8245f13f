/*
 * Base adapter for a ToolWebView: attach stores the view and applies shared settings, and
 * subclasses override the client factories, the settings hook and onDraw.
 */
package com.jalbenex.seaplus.base.sdk;

import android.graphics.Canvas;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public class WebViewBase {
	private ToolWebView webView;
	protected final void attach(ToolWebView webView) {
		this.webView = webView;
		initWebView();
	}

	private void initWebView() {
		final WebSettings oSettings = webView.getSettings();
		oSettings.setJavaScriptEnabled(true);
		oSettings.setDefaultTextEncodingName("UTF-8");
		oSettings.setDomStorageEnabled(true);
		// Runs after the base settings, so an override can change JavaScript, encoding or DOM
		// storage.
		configureSettings(oSettings);
	}

	protected void configureSettings(final WebSettings settings) {
		
	}

	protected WebChromeClient createChromeClient() {
		return null;
	}
	
	protected WebViewClient createViewClient() {
		return null;
	}
	
	protected void onDraw(ToolWebView webView, Canvas canvas) {
		
	}

	public final void draw(Canvas canvas){
		// Before attach, draw does nothing.
		if(webView!=null){
			onDraw(webView, canvas);
		}
	}
}
