package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID (not served here): the device's push token, made here once
 * (an instance id and a random secret) and kept in the app's preferences. Making a new one tells
 * the app's FirebaseInstanceIdService, as Google's does.
 */
public class FirebaseInstanceId {
    static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    /**
     * Never returns null here, unlike Firebase's getToken, which gives null until a token has come
     * from the server.
     */
    public synchronized String getToken() {
        final SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = random(8) + ":" + random(105);
            prefs.edit().putString("token", token).apply();
            context.startService(new Intent(TOKEN_REFRESH).setPackage(context.getPackageName()));
        }
        return token;
    }

    private static String random(int bytes) {
        final byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
