package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served here). The defaults come from the XML resource
 * given to setDefaults (a defaultsMap of entry/key/value). With no server to ask, a fetch gets
 * those values; a fetch within the cache expiry of the last one gets nothing new. activateFetched
 * makes fetched values current and tells whether there were any.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(int resourceId) {
        defaults.clear();
        final XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("remote config defaults " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** Fetches unless the last fetch is younger than cacheExpirationSeconds (developer mode: always). */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        final long now = System.currentTimeMillis();
        if (settings.developerMode || lastFetchMillis < 0
                || (now - lastFetchMillis) / 1000L >= cacheExpirationSeconds) {
            fetched = new HashMap<String, String>(defaults);
            lastFetchMillis = now;
        }
        // The work is done before this returns, whereas Firebase's fetch completes later and
        // reports through the returned Task.
        return new Task<Void>();
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value, else the default, else the empty string. */
    public synchronized String getString(String key) {
        final String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }
}
