/*
 * Shows a web page given by the "url" and "title" extras, chiefly for payment flows. A page can
 * end the activity through the JavaScript object "control". Navigations are intercepted to hand
 * payment-scheme links to other apps or to spot completion pages. Each payment exit sets its own
 * result code (95, 98 or 99) on the launching intent, so the caller sees which path ended it. Back
 * steps through web history before closing, and onDestroy clears all cookies and the cache.
 */
package com.torrizo.hilolive.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.utils.AppUtils;

/**
 * webview通用类，用来加载网页
 */
public class WebViewActivity extends BaseActivity {


    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        titleView = (TextView) findViewById(R.id.title);
        // 返回按钮
        ImageButton backButton = (ImageButton) findViewById(R.id.webview_back_btn);
        // 返回按钮响应事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        // 根据参数url和title初始化webview内容和标题
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A missing title leaves the layout's default text in place.
        if (title != null) {
            titleView.setText(title);
        }
        webView = (WebView) findViewById(R.id.webview_contentview);
        // Loading is started before the settings below are applied.
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages call control.paySucc() from JavaScript; this depends on JavaScript being enabled
        // on the line above.
        webView.addJavascriptInterface(new PayJsInterface(), "control");
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        //setSupportZoom 支持全屏放大
        webSettings.setSupportZoom(false);
        //setBuiltInZoomControls  支持加减号控制放大
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // This later call replaces the LOAD_CACHE_ELSE_NETWORK mode set above, so pages load
        // without using the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("rrt", "url = " + url);
                // Links with this payment scheme are passed to whichever app handles a VIEW intent
                // for them, and the page stays open.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (url.startsWith("alipayqr://") || url.startsWith("alipays://") || url.startsWith("alipay")) {
                    if (AppUtils.isPackageInstalled(HiloLiveApplication.getInstance(), "com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        setResult(98, getIntent());
                        finish();
                    } else {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception ee) {
                            Log.d("rrt", "shouldOverrideUrlLoading: " + ee.toString());
                        }
                    }
                } else {
                    // Reaching either exact completion page sets result 99 and finishes. The
                    // loadUrl call below still runs for these pages while the activity is
                    // finishing.
                    if (url.equals("https://pay.swiftpass.cn/assets/templates/pay/successpay.html")) {
                        Intent intent = getIntent();
                        setResult(99, intent);
                        finish();
                    }
                    if (url.equals("http://pay.payfubao.com/ali_pay/null")) {
                        Intent intent = getIntent();
                        setResult(99, intent);
                        finish();
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Log.e("rrt", "onPageStarted url= " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("rrt", "onPageFinished url= " + url);
                super.onPageFinished(view, url);
            }

        });


    }

    //自定义js的接口
    public class PayJsInterface {
        /**
         * The annotation exposes this method to page script through "control". It sets result 95
         * and closes the activity.
         */
        @JavascriptInterface
        public void paySucc() {
            setResult(95, getIntent());
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history left, back goes one page back and the key is consumed. Otherwise
        // finish() runs and the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //表示按返回键 时的操作
            if (webView.canGoBack()) {
                webView.goBack();   //后退
                return true;    //已处理
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must come before CookieSyncManager.getInstance(). removeAllCookie then
        // clears every cookie stored by the app's WebViews, not only this page's.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Clients are detached and JavaScript is disabled before destroy, so no callback or page
        // script reaches the finished activity.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }

}
