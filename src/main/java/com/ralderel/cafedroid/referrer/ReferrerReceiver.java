/*
 * Handles a broadcast carrying a referrer extra. It splits the query-style string into name/value
 * pairs and writes each into a private SharedPreferences file along with a last_modified time. It
 * then hands the pairs to onReferrerReceived for subclasses.
 */
package com.ralderel.cafedroid.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;

import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {
    private static final boolean debug = BuildFlags.isDebug();

    private final Object lock = new Object();

    @Override public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = getPreferences(context.getApplicationContext());

        boolean updated = false;
        String referrer = "";
        try {
            if (intent.hasExtra("referrer")) {
                SharedPreferences.Editor editor = prefs.edit();

                referrer = intent.getStringExtra("referrer");
                // For "a=1&b=2" this stores a→1 and b→2; a pair with no '=' stores a null value,
                // and for "a=1=2" only 1 is kept.
                String[] pairs = referrer.split("&");
                Map<String,String> parameters = new HashMap<String,String>(pairs.length);

                for (String s : pairs) {
                    String[] keyValue = s.split("=");
                    final String name = (keyValue.length > 0 ? keyValue[0] : null);
                    final String value = (keyValue.length > 1 ? keyValue[1] : null);
                    editor.putString(name, value);
                    parameters.put(name, value);
                    updated = true;
                }

                // A referrer of only "&" splits into no pairs, so nothing is written, yet the hook
                // still runs with an empty map.
                if (updated) {
                    editor.putLong("last_modified", System.currentTimeMillis());
                    editor.apply();
                }

                onReferrerReceived(context, intent, parameters);
            }
            if (debug) {
                Log.d(ReferrerReceiver.class.getSimpleName(), "referrer: " + referrer + (updated ? " [updated]" : ""));
            }
        } catch (Exception e) {
            Log.e(ReferrerReceiver.class.getSimpleName(), "referrer: " + referrer);
        }
    }

    /**
     * The file is named after ReferrerReceiver, not the runtime class, so subclasses share it.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(ReferrerReceiver.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Does nothing here; it is called after apply has queued the write.
     */
    protected void onReferrerReceived(Context context, Intent intent, Map<String, String> parameters) {
    }
}
