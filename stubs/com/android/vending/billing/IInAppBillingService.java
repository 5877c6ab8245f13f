/*
 * Stand-in for Google Play billing's com.android.vending.billing.IInAppBillingService (an AIDL
 * interface that no registry serves). Only the members the app calls. The service it gives is a
 * billing service that sells nothing: getSkuDetails lists the prices of the asked SKUs that its
 * store catalog holds (CATALOG, empty unless a test fills it), every other call answers
 * RESPONSE_CODE 3 (billing unavailable), so no purchase can start and nothing is ever paid.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	abstract class Stub implements IInAppBillingService {
		private static final int BILLING_UNAVAILABLE = 3;
		/** The store's products: SKU -> {price in micros, currency code}. */
		public static final java.util.Map<String, String[]> CATALOG = new java.util.concurrent.ConcurrentHashMap<String, String[]>();

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : new Unpaid();
		}

		private static final class Unpaid extends Stub {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type,
					Bundle skusBundle) {
				java.util.ArrayList<String> details = new java.util.ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					String[] price = CATALOG.get(sku);
					if (price != null) {
						details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price_amount_micros\":"
								+ price[0] + ",\"price_currency_code\":\"" + price[1] + "\"}");
					}
				}
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("DETAILS_LIST", details);
				return answer;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return BILLING_UNAVAILABLE;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				return unavailable();
			}

			private static Bundle unavailable() {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
				return answer;
			}
		}
	}
}
