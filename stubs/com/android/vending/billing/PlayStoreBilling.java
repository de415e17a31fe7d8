// Stand-in for the Play Store app's in-app billing service (bound through the intent
// com.android.vending.billing.InAppBillingService.BIND), which can't be had here. It answers
// unpaid: it lists the products of its catalogue with their prices, reports no purchase, and ends
// every purchase flow unpaid (user cancelled). Only a test's own call to recordPurchase records a
// purchase, signed with the key that test gives.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStoreBilling implements IInAppBillingService {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;

    private static final PlayStoreBilling INSTANCE = new PlayStoreBilling();

    /** The catalogue as a publisher sets it up in the store: id, type, title, price. */
    private final Map<String, String[]> catalogue = new LinkedHashMap<>();
    /** Recorded purchases: {package, type, data, signature}. */
    private final List<String[]> purchases = new ArrayList<>();

    private PlayStoreBilling() {
        catalogue.put("subscribe_year_098", new String[] {"subs", "Yearly subscription", "0,98 €"});
        catalogue.put("purchase_forever_498", new String[] {"inapp", "Forever", "4,98 €"});
    }

    /** The service as bound by the app. */
    public static IInAppBillingService bind(Context context) {
        return INSTANCE;
    }

    /** Records a paid purchase of the package: only a test calls this. */
    public static synchronized void recordPurchase(String packageName, String sku,
            String developerPayload, PrivateKey signingKey) throws GeneralSecurityException, JSONException {
        String[] product = INSTANCE.catalogue.get(sku);
        String data = new JSONObject().put("orderId", "GPA." + (INSTANCE.purchases.size() + 1))
                .put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload)
                .put("purchaseToken", packageName + "." + sku + "." + System.nanoTime()).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKey);
        signature.update(data.getBytes());
        INSTANCE.purchases.add(new String[] {packageName, product != null ? product[0] : "inapp", data,
                Base64.encodeToString(signature.sign(), Base64.NO_WRAP)});
    }

    /** Forgets the recorded purchases. */
    public static synchronized void clearPurchases() {
        INSTANCE.purchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 4 (item unavailable) for versions below 3, where the Play Store answers 3
        // (billing unavailable).
        return (apiVersion >= 3) ? OK : ITEM_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = catalogue.get(sku);
            if (product == null || !product[0].equals(type)) continue;
            try {
                // Each detail holds only productId, type, title and price; the Play Store's also
                // carry description, price_amount_micros and price_currency_code.
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("title", product[1]).put("price", product[2]).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        // Never returns a BUY_INTENT. A known product answers 1 (user cancelled) at once, where
        // the Play Store answers 0 with a pending intent that opens its purchase screen.
        result.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? USER_CANCELED : ITEM_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (PlayStoreBilling.class) {
            for (String[] p : purchases) {
                if (!p[0].equals(packageName) || !p[1].equals(type)) continue;
                try {
                    skus.add(new JSONObject(p[2]).getString("productId"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                data.add(p[2]);
                signatures.add(p[3]);
            }
        }
        // Returns every match at once and ignores continuationToken, so INAPP_CONTINUATION_TOKEN
        // is never set.
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
