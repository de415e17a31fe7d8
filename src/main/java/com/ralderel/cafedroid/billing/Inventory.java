/*
 * Indexes purchases and SKU details by SKU in two hash maps that only this package fills. A SKU
 * added twice keeps its later entry, and an unknown SKU gives null.
 */
package com.ralderel.cafedroid.billing;

import com.ralderel.cafedroid.store.billing.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**<p>The products (with their details) and the purchases that an inventory
 * query returned.</p>
 */
public class Inventory {

	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails d) {
		details.put(d.getSku(), d);
	}
}
