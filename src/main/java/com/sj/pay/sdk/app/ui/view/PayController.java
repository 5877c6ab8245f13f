/*
 * Runs one payment flow for an activity. It checks the network and that the app for payType is
 * present, launches payment URLs coming from the web page, and afterwards confirms the outcome by
 * querying the order. handleUrl starts the target app directly or through LaunchRunnable after a
 * short delay; delayQuery posts DelayedQueryRunnable, and ResultDialog clicks also call
 * queryOrder. Query answers reach handleQueryStatus through OrderQueryCallback, and every outcome
 * ends in onPayResult. The flags paid, leaving, inBrowser and queryState are shared with these
 * helper classes.
 */
package com.sj.pay.sdk.app.ui.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;
import com.sj.pay.sdk.app.common.constant.AppState;
import com.sj.pay.sdk.app.common.constant.PayErrorCode;
import com.sj.pay.sdk.app.model.PayResult;
import com.sj.pay.sdk.app.payment.PayCallbackDispatcher;
import com.sj.pay.sdk.app.ui.view.dialog.ResultDialog;
import com.sj.pay.sdk.app.ui.view.helper.OrderService;
import com.sj.pay.sdk.app.ui.view.helper.ProgressView;
import com.sj.pay.sdk.app.util.Logger;
import com.sj.pay.sdk.app.util.NetworkUtils;
import com.sj.pay.sdk.app.util.PackageUtils;

public class PayController {
	/**
	 * Delays in milliseconds: 800 before a delayed query, 100 before launching a URI, and 10000
	 * (10 s) before showing the result dialog.
	 */
	private final int queryDelayMs = 800;
	private final int launchDelayMs = 100;
	private final int resultDelayMs = 10000;
	/**
	 * Path fragments matched against URLs in handleUrl and onLoadError.
	 */
	private final String h5PayPath = "page/pay/h5Pay.html";
	private final String businessPath = "dl/business/";
	/**
	 * A single PayResult that each onPayResult call overwrites before dispatching it.
	 */
	private PayResult payResult = new PayResult();
	private Activity activity;

	/**
	 * When false, a missing app is reported through onPayResult instead of a toast; nothing in
	 * this class changes it from true.
	 */
	private boolean showToast = true;
	private String payType;
	private Handler handler;
	/**
	 * paid is set from outside through setPaid and cleared by DelayedQueryRunnable; leaving is set
	 * through setLeaving.
	 */
	boolean paid = false;
	boolean leaving = false;
	/**
	 * Set by openUriDelayed; once true, delayQuery stops scheduling queries and instead finishes
	 * the activity when the app is in the background.
	 */
	private boolean inBrowser = false;
	ResultDialog resultDialog;
	ProgressView loadingDialog = new ProgressView();
	private OrderService orderQuery = new OrderService();
	String tradeNo;
	String orderNo;
	QueryState queryState = new QueryState();

	/**
	 * Holds the querying flag so DelayedQueryRunnable can clear it; it is true while a delayed
	 * query is pending.
	 */
	class QueryState {
		boolean querying = false;
	}

	/**
	 * The Handler binds to the calling thread's Looper, so the controller must be created on a
	 * thread that has one, such as the main thread.
	 */
	public PayController(Activity activity) {
		handler = new Handler();
		this.activity = activity;
		resultDialog = new ResultDialog(activity);
		bindDialogListener();
	}

	/**
	 * Maps a status to a result: 1 or 5 gives 10001. -1 gives 10002/13001; OrderQueryCallback also
	 * uses it for empty replies. 2 gives 10002/20001, 3 gives 10002/10014, and anything else
	 * 10002/50001. For example, a query error with errorNo 404 falls into the last branch.
	 */
	void handleQueryStatus(int status) {
		// 状态 1、5 视为支付成功
		if (status == 5 || status == 1) {
			Logger.log("PaySdkQuery", "订单查询，支付成功:>>>");
			onPayResult(10001, -1, "");
		} else if (status == -1) {
			Logger.log("PaySdkQuery", "订单查询失败，暂时定为支付失败:>>>>");
			onPayResult(10002, 13001, "服务器返回订单信息为空");
		} else if (status == 2) {
			Logger.log("PaySdkQuery", "订单查询，支付失败,将结果抛给上层:>>>");
			onPayResult(10002, 20001, "支付失败");
		} else if (status == 3) {
			Logger.log("PaySdkQuery", "订单查询，未支付成功:>>>");
			onPayResult(10002, 10014, "订单未支付成功");
		} else {
			onPayResult(10002, 50001, "未知异常");
		}
	}

	/**
	 * Sets inBrowser before posting, so a delayQuery call that comes in during the 100 ms wait
	 * already sees the browser path.
	 */
	private void openUriDelayed(final Context context, final Uri uri) {
		inBrowser = true;
		new Handler().postDelayed(new LaunchRunnable(this, uri, context),
				launchDelayMs);
	}

	private boolean hasOrderSuffix(Uri uri) {
		return uri.getQueryParameter("orderSuffix") != null;
	}

	private void showToast(String info) {
		Toast.makeText(activity, info, 1000).show();
	}

	private void bindDialogListener() {
		resultDialog
				.setResultDialogListener(new DialogClickListener(this));
	}

	private void finishActivity() {
		activity.finish();
	}

	/**
	 * Any payType other than "2", "1" or "3", including null, makes this false. A failed network
	 * check has already shown a toast and reported a result before the app check is skipped.
	 */
	private boolean canPay() {
		// 支付方式: 2 微信, 1 支付宝, 3 QQ
		return checkNetwork()
				&& ("2".equals(this.payType) ? isWeixinInstalled()
						: "1".equals(this.payType) ? isAlipayInstalled()
								: "3".equals(this.payType) && isQQInstalled());
	}

	private boolean isWeixinInstalled() {
		boolean installed = PackageUtils.isAppInstalled(activity,
				"com.tencent.mm");
		if (!installed) {
			if (!showToast)
				onPayResult(10002, 10009, "未安装微信");
			else
				showToast("未安装微信");
		}
		return installed;
	}

	/**
	 * This app is detected by whether any activity resolves the alipays: scheme, not by package
	 * name.
	 */
	private boolean isAlipayInstalled() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(activity
				.getPackageManager());
		boolean installed = componentName != null;
		if (!installed) {
			if (!showToast)
				onPayResult(10002, 10012, "未安装支付宝");
			else
				showToast("未安装支付宝");
		}
		return installed;
	}

	final void showResultDialog() {
		Logger.log("PaySdkFlow", "start resultDialog");
		new Handler().postDelayed(new ResultDialogRunnable(this),
				resultDelayMs);
	}

	/**
	 * When a check fails it has already shown a toast or reported a result, so only the activity
	 * is closed here.
	 */
	public void startPay() {
		if (!canPay()) {
			finishActivity();
		} else {
			if (loadingDialog != null)
				loadingDialog.show(activity);
		}
	}

	/**
	 * Only a PayActivity host is finished; any other host activity stays open while the result is
	 * dispatched.
	 */
	public void onPayResult(int code, int subCode, String message) {
		Logger.log("PaySdkQuery", "payResultCallBack>>回调");
		payResult.resultCode = code;
		payResult.errorCode = subCode;
		payResult.message = message;
		if (activity instanceof PayActivity) {
			finishActivity();
		}
		PayCallbackDispatcher.getInstance().dispatchResult(payResult);
	}

	/**
	 * Failed loads of the three app schemes or of business links are ignored; any other failing
	 * URL is reported as 10002/10008.
	 */
	public void onLoadError(String url) {
		Uri uri = Uri.parse(url);
		Logger.log("PaySdkFlow", "checkUrlError>>" + url);
		if (!"weixin".equals(uri.getScheme())
				&& !"alipays".equals(uri.getScheme())
				&& !"mqqapi".equals(uri.getScheme())
				&& !url.contains(businessPath)) {
			onPayResult(10002, 10008, "网络异常，请检查网络情况");
		}
	}

	/**
	 * The checks run in order: an empty tradeNo and then no network each end the flow with a
	 * result instead of a request. The loading view shown here is dismissed by OrderQueryCallback
	 * on both success and error.
	 */
	public void queryOrder(final String orderNo, String tradeNo) {
		if (TextUtils.isEmpty(tradeNo)) {
			onPayResult(10002, 12001, "服务器返回信息错误");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			Logger.log("PaySdkQuery", "订单查询,网络异常:>>>>");
			onPayResult(10002, 10008, "网络异常，请检查网络情况");
			return;
		}

		if (orderQuery == null) {
			orderQuery = new OrderService();
		}
		if (loadingDialog != null)
			loadingDialog.show(activity);
		orderQuery.queryOrder(orderNo, tradeNo, new OrderQueryCallback(
				this));
	}

	public void setLeaving(boolean leaving) {
		this.leaving = leaving;
	}

	/**
	 * Returns true only for an alipays: URI carrying orderSuffix, after reporting it as an error;
	 * every other path, including failures, returns false. An h5Pay page carries the result in
	 * resultCode, so resultCode=20001 is reported as 10002/20001 with its PayErrorCode message. A
	 * missing or non-numeric resultCode throws and ends in the catch block as 10002/10011.
	 * Business links under weixin: or intent: go through openUriDelayed.
	 */
	public boolean handleUrl(Context context, final String url) {
		Intent intent = new Intent();
		Uri uri = Uri.parse(url);
		Logger.log("PaySdkFlow", "resolveUri>>" + url);
		try {
			if (uri.getPath().contains(h5PayPath)) {
				int code = Integer.parseInt(uri.getQueryParameter("resultCode"));

				onPayResult(10002, code, PayErrorCode.getMessage(code));
			} else if ("weixin".equals(uri.getScheme())) {
				if (uri.toString().contains(businessPath)) {
					openUriDelayed(context, uri);
				} else {
					intent.setData(uri);
					((Activity) context).startActivity(intent);
				}
			} else if ("intent".equals(uri.getScheme())) {
				if (uri.toString().contains(businessPath)) {
					openUriDelayed(context, uri);
				} else {
					// Component and selector are cleared so the parsed intent resolves by its data
					// and category rather than an explicit target.
					Intent rawIntent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
					rawIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					rawIntent.setComponent(null);
					rawIntent.setSelector(null);
					((Activity) context).startActivity(rawIntent);
				}
			} else if ("alipays".equals(uri.getScheme())) {
				if (hasOrderSuffix(uri)) {
					int errorCode = PayErrorCode.PAY_ERROR_NOT_WAY.getCode();
					onPayResult(10002, errorCode, PayErrorCode.getMessage(errorCode));
					return true;
				} else {
					intent.setData(uri);
					((Activity) context).startActivity(intent);
				}
			} else if ("mqqapi".equals(uri.getScheme())) {
				intent.setData(uri);
				((Activity) context).startActivity(intent);
			}
			return false;
		} catch (Exception e) {
			onPayResult(10002, 10011, "服务器返回异常");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * After loadingDialog is set to null, later queryOrder and OrderQueryCallback calls skip the
	 * loading view through their null checks.
	 */
	public void dispose() {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public boolean isQQInstalled() {
		boolean installed = PackageUtils.isAppInstalled(activity,
				"com.tencent.mobileqq");
		if (!installed) {
			if (!showToast)
				onPayResult(10002, 10013, "未安装QQ");
			else
				showToast("未安装QQ");
		}
		return installed;
	}

	public void setPayType(String type) {
		this.payType = type;
	}

	/**
	 * A failed check both shows a toast and reports 10002/10008.
	 */
	public boolean checkNetwork() {
		boolean isNetWork = NetworkUtils.isNetworkAvailable(activity);
		if (!isNetWork) {
			showToast("网络异常，请检查网络情况");
			onPayResult(10002, 10008, "网络异常，请检查网络情况");
		}
		return isNetWork;
	}

	/**
	 * If a URI launch was scheduled and the app is in the background, the activity is finished
	 * without a query. Otherwise one DelayedQueryRunnable is posted after 800 ms, but only if none
	 * is pending and no URI launch was scheduled. The querying flag keeps repeated calls from
	 * stacking runnables until the runnable clears it.
	 */
	public void delayQuery() {
		Logger.log("PaySdkFlow", "delayQuery>>isQuerying>>" + queryState.querying);
		if (!AppState.isForeground() && inBrowser) {
			finishActivity();
			return;
		}

		if (!queryState.querying && !inBrowser) {
			queryState.querying = true;
			handler.postDelayed(new DelayedQueryRunnable(this),
					queryDelayMs);
		}
	}

	public boolean isLeaving() {
		return leaving;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

}
