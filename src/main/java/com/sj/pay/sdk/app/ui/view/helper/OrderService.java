/*
 * Sends order creation, submission and status queries to the pay server as form POSTs, each on a
 * new background thread. The public calls only build the form and choose the answer type. post
 * runs the request, Gson parses a 200 answer into that type, and the outcome goes back through the
 * main-thread handler.
 */
package com.sj.pay.sdk.app.ui.view.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sj.pay.sdk.app.common.net.callback.Callback;
import com.sj.pay.sdk.app.model.bean.BankPayRequest;
import com.sj.pay.sdk.app.model.bean.CreateOrderRequest;
import com.sj.pay.sdk.app.model.bean.OrderQueryResult;
import com.sj.pay.sdk.app.model.bean.PayBankInfo;
import com.sj.pay.sdk.app.model.bean.PayResponse;
import com.sj.pay.sdk.app.util.Logger;
import com.sj.pay.sdk.app.utils.SdkInitializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The pay server's order calls. Each posts a form to a path under the pay server's base URL
 * (SdkInitializer.getServerUrl) and parses the JSON answer; the callback runs on the main thread.
 * A transport failure is reported as error 10008, an HTTP error with its status code.
 */
public class OrderService {
	private static final int NETWORK_ERROR = 10008;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();

	public void createOrder(Context context, CreateOrderRequest request,
			Callback<PayBankInfo> callback) {
		post("order/create", new Uri.Builder().appendQueryParameter("paySign", request.paySign),
				PayBankInfo.class, callback);
	}

	public void submitOrder(Context context, BankPayRequest request,
			Callback<PayResponse> callback) {
		post("order/submit", new Uri.Builder().appendQueryParameter("token", request.token)
				.appendQueryParameter("bankId", request.bankId), PayResponse.class, callback);
	}

	public void queryOrder(String orderNo, String tradeNo, Callback<OrderQueryResult> callback) {
		post("order/query", new Uri.Builder().appendQueryParameter("orderNo", orderNo)
				.appendQueryParameter("tradeNo", tradeNo), OrderQueryResult.class, callback);
	}

	private <T> void post(final String path, Uri.Builder form, final Class<T> type,
			final Callback<T> callback) {
		// The form is encoded once on the caller's thread into a percent-encoded body such as
		// token=a%20b&bankId=7, which matches the form content type.
		final String body = form.build().getEncodedQuery();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// The base URL is read on each request, so a changed server URL applies from
					// the next call. It must end in a slash for paths like order/query to join
					// correctly.
					connection = (HttpURLConnection) new URL(
							SdkInitializer.getInstance().getServerUrl() + path).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// Connecting and reading each give up after 15 seconds, and the timeout is
					// reported as the network error.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
					out.close();
					final int status = connection.getResponseCode();
					// The body is read only on 200. Any other status becomes the errorNo; for
					// example, a 500 gives onError(null, 500, message).
					final String answer = status == HttpURLConnection.HTTP_OK
							? read(connection.getInputStream()) : null;
					Logger.log("PayOrder", path + " status>>" + status + " answer>>" + answer);
					if (status != HttpURLConnection.HTTP_OK) {
						fail(callback, null, status, "服务器返回异常");
						return;
					}
					// Gson returns null for an empty answer, so onSuccess can receive null data.
					// Malformed JSON throws and is reported as the network error.
					final T data = gson.fromJson(answer, type);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(data);
						}
					});
				} catch (final Exception e) {
					// Any exception lands here with the exception attached, whether from a bad
					// URL, I/O or JSON parsing.
					fail(callback, e, NETWORK_ERROR, "网络异常，请检查网络情况");
				} finally {
					// The connection is closed on every path, including the early return for a
					// non-200 status.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	private <T> void fail(final Callback<T> callback, final Throwable error, final int errorNo,
			final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(error, errorNo, message);
			}
		});
	}

	/**
	 * Reads the stream in 4 KB chunks and decodes the whole buffer as UTF-8 only at the end, so
	 * multibyte characters split across chunks still decode correctly.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, count);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
