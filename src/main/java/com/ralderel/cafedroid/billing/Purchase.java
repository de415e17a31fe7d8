/*
 * Parses the purchase JSON once, in the constructor; the opt accessors turn missing fields into an
 * empty string or 0, so only malformed JSON throws.
 */
package com.ralderel.cafedroid.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**<p>A purchase as the store reports it: the signed JSON purchase data.</p>
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;
	private final long purchaseTime;

	/**
	 * The package-private constructor keeps creation inside the billing package, where
	 * BillingHelper builds purchases after verification.
	 */
	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		purchaseTime = o.optLong("purchaseTime");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
