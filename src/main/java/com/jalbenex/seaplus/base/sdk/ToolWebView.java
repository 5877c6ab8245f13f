/*
 * Gives one adapter object a WebView to set up, takes the two clients it offers, and lets it paint
 * over each frame.
 */
package com.jalbenex.seaplus.base.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView driven by a WebViewBase adapter: the adapter configures it, supplies its clients and
 * draws over its content.
 */
public class ToolWebView extends WebView {
	private WebViewBase adapter;

	public ToolWebView(Context context) {
		super(context);
	}

	public ToolWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WebViewBase adapter) {
		this.adapter = adapter;
		// The adapter is attached before its clients are requested, so its create methods can use
		// the attached view. A null client leaves the WebView's current client in place.
		adapter.attach(this);
		WebChromeClient chromeClient = adapter.createChromeClient();
		if (chromeClient != null) {
			setWebChromeClient(chromeClient);
		}
		WebViewClient viewClient = adapter.createViewClient();
		if (viewClient != null) {
			setWebViewClient(viewClient);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Page content is drawn first, so the adapter's drawing lands on top of it. Before
		// setAdapter runs, nothing extra is drawn.
		super.onDraw(canvas);
		if (adapter != null) {
			adapter.draw(canvas);
		}
	}
}
