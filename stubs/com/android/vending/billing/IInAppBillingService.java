/*
 * Stand-in for Google Play billing's com.android.vending.billing.IInAppBillingService (an AIDL
 * interface that no registry serves). Only the members the app calls. The service it gives is a
 * billing service that sells nothing: every call answers RESPONSE_CODE 3 (billing unavailable),
 * so no product gets a price, no purchase can start and nothing is ever paid.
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

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : new Unpaid();
		}

		private static final class Unpaid extends Stub {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type,
					Bundle skusBundle) {
				return unavailable();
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
