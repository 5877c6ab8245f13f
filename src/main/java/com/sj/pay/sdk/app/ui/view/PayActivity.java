package com.sj.pay.sdk.app.ui.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sj.pay.sdk.app.utils.SdkInitializer;

/**
 * Runs one payment that PayLauncher started: the pay server's page (page/pay/h5Pay.html under the
 * pay server's base URL) is posted the way and the signed order, its links to the pay apps go
 * through PayWebViewClient to the PayController, and once the user is back from the pay app the
 * controller queries the order. Extras: paySign, payWay ("1" Alipay, "2" WeiXin, "3" QQ) and
 * hasUi (show the page or not).
 */
public class PayActivity extends Activity {
	PayController webHandler;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		String paySign = args.getString("paySign");
		String payWay = args.getString("payWay");
		webHandler = new PayController(this);
		webHandler.setPayType(payWay);
		// The order number is the signed order's bussOrderNum; the pay server knows the trade
		// under it too. (A scheme goes first: the signed values hold URLs, whose ':' would be
		// read as the scheme's end.)
		String orderNo = Uri.parse("pay://order?" + paySign).getQueryParameter("bussOrderNum");
		webHandler.setOrderNo(orderNo);
		webHandler.setTradeNo(orderNo);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
		if (!args.getBoolean("hasUi", false)) {
			webView.setVisibility(View.INVISIBLE);
		}
		setContentView(webView);
		webHandler.startPay();
		if (!isFinishing()) {
			String form = "payWay=" + Uri.encode(payWay) + "&" + paySign;
			webView.postUrl(SdkInitializer.getInstance().getServerUrl() + "page/pay/h5Pay.html",
					form.getBytes());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webHandler.delayQuery();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving for the pay app: the order is queried once the user comes back.
		if (!isFinishing()) {
			webHandler.setPaid(true);
		}
	}

	@Override
	public void onBackPressed() {
		webHandler.setLeaving(true);
		super.onBackPressed();
		webHandler.onPayResult(10002, 10014, "订单未支付成功");
	}

	@Override
	protected void onDestroy() {
		webHandler.setLeaving(true);
		webHandler.dispose();
		webView.destroy();
		super.onDestroy();
	}
}
