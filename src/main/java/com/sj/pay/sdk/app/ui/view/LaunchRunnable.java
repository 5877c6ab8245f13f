/*
 * Delayed launcher posted by PayController.openUriDelayed. It turns a payment URI into a VIEW
 * intent and starts it from the given context. If the app is still in the foreground afterwards,
 * it schedules the result dialog. Any exception is reported to the controller as result
 * 10002/10011.
 */
package com.sj.pay.sdk.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.sj.pay.sdk.app.common.constant.AppState;

class LaunchRunnable implements Runnable {
	final PayController controller;
	private final Uri uri;
	private final Context context;

	LaunchRunnable(PayController controller, Uri uri, Context context) {
		this.controller = controller;
		this.uri = uri;
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent();
		try {
			// An intent: URI is parsed into its embedded Intent, then its component and selector
			// are cleared and BROWSABLE is added, so it resolves by data and category rather than
			// by an explicit target.
			if ("intent".equals(uri.getScheme())) {
				intent = Intent.parseUri(uri.toString(),
						Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.setAction(Intent.ACTION_VIEW);
				// setFlags replaces any flags that came from the parsed URI.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent.setData(uri);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			((Activity) context).startActivity(intent);
			if (AppState.isForeground()) {
				controller.showResultDialog();
			}
		} catch (Exception e) {
			controller.onPayResult(10002, 10011, "服务器返回异常");
			e.printStackTrace();
		}
	}
}
