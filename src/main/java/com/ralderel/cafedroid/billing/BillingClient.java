/*
 * Forwards each billing call to one BillingHelper under a single lock, so setup, purchase
 * launches, activity results and inventory queries reach the helper one at a time. The constructor
 * builds the helper's key before any call can use the instance: it base64-decodes a meta-data
 * string with the shared cipher and XORs the result with the package name. Every forwarded call
 * first hands its arguments to logCall when the build flag is set.
 */
package com.ralderel.cafedroid.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafedroid.control.AppMetaData;
import com.ralderel.cafedroid.control.AppVersion;

import java.text.MessageFormat;
import java.util.List;

/**<p>Synchronized wrapper of {@link BillingHelper} that reads the public
 * key from the application meta-data and logs every call in debug 
 * builds.</p>
 */
public class BillingClient implements BillingCallbacks {
	
	private static final String TAG = "c";

	/**
	 * Guards helper in the constructor, in every forwarding method and in the setup-complete
	 * check.
	 */
	private final Object lock = new Object();
	
	final BillingHelper helper;

	private static final StringCipher cipher = StringCipher.getInstance("base64");

	BillingClient(Context context) {
		// Meta-data key used when the caller gives none.
		this(context, "iab-pk");
	}
	
	// The public key is stored base64 encoded and XOR masked in the meta-data
	BillingClient(Context context, String metaDataKey) { 
		synchronized (lock) {
			final Bundle metaData = AppMetaData.getMetaData(context);
			final String packageName = AppVersion.getPackageName(context);
			// A null bundle takes the same path as a missing key.
			final String encodedKey = (metaData != null) ? metaData.getString(metaDataKey, "") : "";
			final String discoveryKey = cipher.decode(encodedKey);
			final String publicKey = StringCipher.xor(discoveryKey, packageName);

			helper = new BillingHelper(context, publicKey);
		}
	}
	
	/**
	 * Starts the In App Billing setup.
	 */
	@Override
	public void startSetup2(SetupListener listener) {
		synchronized (lock) {
			if (debug) logCall("startSetup({0})", listener);
			
			helper.startSetup(listener);
		}
    }
	
	/**
	 * Launches the purchase flow of an item.
	 */
    @Override
	public void launchPurchaseFlow2(Activity activity, String sku,
			int requestCode, PurchaseListener listener, String extraData) {
    	synchronized (lock) {
    		if (debug) logCall("launchPurchaseFlow({0}, {1}, {2}, {3}, {4})",
    				activity, sku, requestCode, listener, extraData);
			
			helper.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
		}
	}
    
    /**
	 * Launches the purchase flow of a subscription.
	 */
	@Override
	public void launchSubscriptionFlow(Activity activity, String sku,
			int requestCode, PurchaseListener listener, String extraData) {
		synchronized (lock) {
			if (debug) logCall("launchSubscriptionPurchaseFlow({0}, {1}, {2}, {3}, {4})",
					activity, sku, requestCode, listener, extraData);
			
			helper.launchSubscriptionPurchaseFlow(activity, sku, requestCode, listener, extraData);
		}
	}

	/**<p>Handle the result of the activity. If it was a purchase, process it and return true,
	 * otherwise return false.</p>
	 */
	@Override
	public boolean handleActivityResult2(int requestCode, int resultCode, Intent data) {
		synchronized (lock) {
			if (debug) logCall("handleActivityResult({0}, {1}, {2})",
    				requestCode, resultCode, data);

			return helper.handleActivityResult(requestCode, resultCode, data);
		}
	}

    /**
	 * Queries the inventory.
	 *
	 * @throws BillingException if the query fails
	 */
	@Override
	public Inventory queryInventory2(boolean queryDetails, List<String> moreSkus)
			throws BillingException {
		synchronized (lock) {
			if (debug) logCall("queryInventory({0}, {1})", queryDetails, moreSkus);
			
			// The lock stays held while the helper runs this blocking query, so every other call
			// through this client waits until it returns or throws.
			return helper.queryInventory(queryDetails, moreSkus);
		}
	}

	/**
	 * Turns each argument into a short token and fills the numbered placeholders of msg; for
	 * example ("queryInventory({0}, {1})", true, a list of SKUs) logs queryInventory(true,
	 * ArrayList).
	 */
	private static void logCall(String msg, Object ... params) {
    	String[] eval = new String[params.length];
    	for (int i = 0; i < eval.length; i++) {
			Object p = params[i];
			Class<? extends Object> pClass = p.getClass();
			// The exact class is compared, so only plain String, Boolean and Integer values show
			// their contents, and a String is wrapped in quotes.
			if (pClass == String.class) {
				eval[i] = "\"" + p + "\"";
			} else if ((pClass == Boolean.class) || (pClass == Integer.class)) {
				eval[i] = p.toString();
			} else {
				// Anything else, such as an Activity, a listener or a list, appears only as its
				// simple class name, so its contents never reach the log.
				eval[i] = pClass.getSimpleName();
			} 
		}
    	msg = MessageFormat.format(msg, (Object[]) eval);
    	if (debug) Log.d(TAG, msg);
    }

	/**@return true if the setup of the helper is complete */
	boolean isSetupComplete() {
		synchronized (lock) {
			// Reads the helper's setupDone flag directly; BillingManager uses it to choose between
			// starting the setup and reporting success at once.
			return (helper.setupDone);
		}
	}
	
	/**
	 * Read once when the class loads, so every debug check is a constant.
	 */
	private static final boolean debug = BuildFlags.isDebug();
	
}
