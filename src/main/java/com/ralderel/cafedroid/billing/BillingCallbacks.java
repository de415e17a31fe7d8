/*
 * Declares the billing client's operations together with the listener types that carry their
 * results. Setup and both purchase flows report through a listener. queryInventory2 returns an
 * Inventory directly or throws BillingException, and handleActivityResult2 answers with a boolean.
 */
package com.ralderel.cafedroid.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**<p>The calls of the in-app billing client and the listeners that receive
 * their results.</p>
 */
public interface BillingCallbacks {

	/** Receives the result of the billing setup. */
	interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	/** Receives the result of an inventory query. */
	interface QueryListener {
		void onQueryFinished(BillingResult result, Inventory inventory);
	}

	/** Receives the end of a purchase flow, with the purchase when it was paid. */
	interface PurchaseListener {
		/**
		 * In BillingHelper, purchase is non-null only with a successful result whose data passed
		 * signature verification and parsed as JSON.
		 */
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	void startSetup2(SetupListener listener);

	void launchPurchaseFlow2(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String extraData);

	void launchSubscriptionFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String extraData);

	boolean handleActivityResult2(int requestCode, int resultCode, Intent data);

	Inventory queryInventory2(boolean queryDetails, List<String> moreSkus) throws BillingException;
}
