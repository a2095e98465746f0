/*
 * Stand-in for the it.partytrack.sdk attribution tracker, which no registry serves. Its two
 * callers: StartActivity (start, with placeholder credentials) and Utils/DBUtils
 * InsertAndUpdatePurchase (payment, once per newly stored purchase). Neither call has any effect the
 * app can see, so both do nothing here.
 */
package it.partytrack.sdk;

import android.content.Context;

public class Track {

	private Track() {
	}

	public static void start(Context context, int appId, String appKey) {
	}

	public static void payment(String itemName, float price, String currency, int quantity) {
	}
}
