package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): subscribeToTopic
 * keeps the topics in the app's preferences.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        final SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        final Set<String> topics = new HashSet<String>(prefs.getStringSet("topics", new HashSet<String>()));
        // Only the saved set changes and no server is told, unlike Firebase's subscribeToTopic,
        // which subscribes the device on the server.
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        Log.d("FirebaseMessaging", "subscribed to " + topic);
    }
}
