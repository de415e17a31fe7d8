package com.ralderel.cafedroid.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**<p>The details of a product as the store lists it: its id and its
 * formatted price.</p>
 */
public class SkuDetails {

	private final String sku;
	private final String price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
