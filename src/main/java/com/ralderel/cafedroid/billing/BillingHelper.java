/*
 * Talks to the store's billing service through its AIDL interface. startSetup binds to the service
 * and checks support on a background thread; launchFlow and queryInventory use the stored service
 * only after setupDone is set. A purchase flow keeps its request code, item type and listener in
 * fields until handleActivityResult consumes them, so one flow is pending at a time. Every
 * purchase, whether from a flow or from an inventory query, passes verify against the Base64 X.509
 * RSA key before it becomes a Purchase.
 */
package com.ralderel.cafedroid.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBilling;
import com.ralderel.cafedroid.store.billing.SkuDetails;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**<p>Client of the store's in-app billing service (API 3): setup, inventory
 * queries and purchase flows. Every purchase the store reports must carry a
 * signature that verifies with the application's public key; without a key
 * no purchase is accepted.</p>
 */
class BillingHelper {

	/**
	 * These are the response codes the service returns under RESPONSE_CODE;
	 * BillingResult.isSuccess compares against RESULT_OK.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String TAG = "d";

	private final Context context;
	private final String publicKey;
	/**
	 * The setup thread writes service before the volatile setupDone, so any thread that sees
	 * setupDone true also sees the service.
	 */
	private volatile IInAppBillingService service;

	volatile boolean setupDone = false;

	private int purchaseRequestCode;
	private String purchaseItemType;
	private BillingCallbacks.PurchaseListener purchaseListener;

	BillingHelper(Context context, String base64PublicKey) {
		// Only the application context is kept, so the helper does not hold a reference to an
		// activity.
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	/** Connects to the billing service; the listener is called from another thread. */
	void startSetup(final BillingCallbacks.SetupListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingResult result;
				try {
					IInAppBillingService s = PlayStoreBilling.bind(context);
					// A failed bind counts as billing unavailable; only support for inapp items is
					// checked here.
					int response = (s == null) ? RESULT_BILLING_UNAVAILABLE
							: s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response == RESULT_OK) {
						service = s;
						setupDone = true;
						result = new BillingResult(RESULT_OK, "Setup successful.");
					} else {
						result = new BillingResult(response, "Billing v3 not supported.");
					}
				} catch (RemoteException e) {
					result = new BillingResult(RESULT_ERROR, "RemoteException while setting up billing.");
				}
				// The listener runs on the setup thread, not the caller's, for success and failure
				// alike; a null listener is allowed.
				if (listener != null) listener.onSetupFinished(result);
			}
		}).start();
	}

	void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			BillingCallbacks.PurchaseListener listener, String extraData) {
		launchFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			BillingCallbacks.PurchaseListener listener, String extraData) {
		launchFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchFlow(Activity activity, String sku, String itemType, int requestCode,
			BillingCallbacks.PurchaseListener listener, String extraData) {
		// Unlike setup, a flow needs a non-null listener; it hears every outcome, including the
		// not-set-up case.
		if (!setupDone) {
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Billing is not set up."), null);
			return;
		}
		try {
			// extraData is passed to the store as the developer payload, which comes back in the
			// purchase JSON that Purchase reads.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The pending flow is recorded only once a buy intent exists; a later flow overwrites
			// these fields.
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;
			purchaseListener = listener;
			// The store's screen answers through the activity's onActivityResult, whose data has
			// to be passed to handleActivityResult.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Failed to launch the purchase flow."), null);
		}
	}

	/** Ends a purchase flow: true when the result belongs to it. */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or no pending flow, returns false and leaves the result to the
		// caller; the listener is cleared before any callback, so a repeated result is not
		// delivered twice.
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
		final BillingCallbacks.PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		// Missing data counts as an error, while missing RESPONSE_CODE in present data counts as
		// OK.
		int response = (data == null) ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(
					(response == RESULT_OK) ? RESULT_USER_CANCELED : response, "Purchase not completed."), null);
			return true;
		}
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		// Verification runs before parsing, so data with a missing or failing signature never
		// reaches Purchase.
		if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Signature verification failed."), null);
			return true;
		}
		try {
			listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), new Purchase(json));
		} catch (JSONException e) {
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data."), null);
		}
		return true;
	}

	/** Queries the purchases of both item types and, when asked, the details of the given SKUs. */
	Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
		// This method returns its result directly instead of through a listener, so every error is
		// thrown as BillingException.
		if (!setupDone) throw new BillingException(RESULT_ERROR, "Billing is not set up.");
		Inventory inventory = new Inventory();
		try {
			// Both item types are queried in the order inapp, then subs, each with the same SKU
			// list for details.
			for (String type : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS }) {
				queryPurchases(inventory, type);
				// Details are fetched only when asked and the list is non-empty; otherwise the
				// inventory holds purchases only.
				if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
					querySkuDetails(inventory, type, moreSkus);
				}
			}
		} catch (RemoteException | JSONException e) {
			throw new BillingException(RESULT_ERROR, "Error refreshing inventory.", e);
		}
		return inventory;
	}

	private void queryPurchases(Inventory inventory, String type) throws RemoteException, JSONException, BillingException {
		String token = null;
		do {
			// Owned purchases come in pages: a null token asks for the first page, and the loop
			// ends when the store returns no continuation token.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type, token);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) throw new BillingException(response, "Error querying purchases.");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are paired by index; a purchase that fails verification is
			// logged and left out instead of failing the whole query.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					inventory.addPurchase(new Purchase(data.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification failed.");
				}
			}
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(token));
	}

	private void querySkuDetails(Inventory inventory, String type, List<String> skus) throws RemoteException, JSONException, BillingException {
		Bundle query = new Bundle();
		// Bundle stores string lists only as ArrayList, hence the copy.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), type, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != RESULT_OK) throw new BillingException(response, "Error querying product details.");
		// Details are stored by SKU, so a SKU reported under both types keeps the entry added
		// last, the subs one.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
	}

	/** True when the signature of the purchase data verifies with the public key (SHA1withRSA). */
	private boolean verify(String signedData, String signature) {
		// Any empty input returns false before any key or signature work.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and built again on every call; a malformed Base64 key or
			// signature raises IllegalArgumentException, which counts as a failed check like any
			// security error.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signed bytes are the JSON string encoded with the platform's default charset.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
