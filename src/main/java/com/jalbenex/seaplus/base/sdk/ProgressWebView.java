/*
 * Draws a thin page-load progress bar for a ToolWebView and supplies the chrome and view clients
 * it uses. Progress reaches the bar either through the built-in ProgressChromeClient or through
 * setProgress from a caller-supplied client, and onDraw then paints from that shared progress
 * value. Clients passed to the constructor are used as given; otherwise default clients are
 * created on first request.
 */
package com.jalbenex.seaplus.base.sdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProgressWebView extends WebViewBase {
	public ProgressWebView() {
		this(null, null);
	}
	public ProgressWebView(WebChromeClient client, WebViewClient webviewClient) {
		chromeClient = client;
		viewClient = webviewClient;
		setProgressVisible(true);
	}
	
	/**
	 * 显示/隐藏进度条（包括绘制）
	 */
	private boolean progressVisible = false;
	
	public final void setProgressVisible(boolean visible){
		progressVisible = visible;
	}
	
	/**
	 * 设置进度（0-100）
	 */
	public void setProgress(int pro){
		progress = pro;
	}
	
	
	private WebChromeClient chromeClient;
	private WebViewClient viewClient;
	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress = newProgress;
			// A finished load (100) is stored as 0, so onDraw draws neither bar nor dot once the
			// page is done.
			if (progress == 100) {
				progress = 0;
			}
			view.invalidate();
		}
	}
	private int progress = 0;
	private Paint progressPaint;
	private int progressColor = Color.GREEN;
	
	@Override
	protected WebChromeClient createChromeClient() {
		if(chromeClient == null){
			chromeClient = new ProgressChromeClient();
		}
		return chromeClient;
	}
	
	@Override
	protected WebViewClient createViewClient() {
		if(viewClient == null){
			viewClient = new WebViewClient();
		}
		return viewClient;
	}
	
	@Override
	public void onDraw(ToolWebView webView, Canvas canvas) {
		if(progressVisible){
			if(progressPaint == null){
				progressPaint = new Paint();
				progressPaint.setColor(progressColor);
				progressPaint.setStyle(Paint.Style.FILL);
				progressPaint.setAntiAlias(true);
			}
			// Example: progress 40 on a 1080-pixel-wide view gives 432, a 5-pixel-high bar from
			// the left edge, and the 12-pixel oval centered on its end marks the leading edge.
			float size = progress * webView.getWidth() / 100f;
			canvas.drawRect(0, 0, size, 5, progressPaint);
			if(progress>0){
				canvas.drawOval(new RectF(size-6, -6, size+6, 6), progressPaint);
			}
		} 
	}
}
