package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (not served here): the application context that the other
 * Firebase stand-ins work in.
 */
public class FirebaseApp {
    private static volatile FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Nothing is read from the app's resources and an app is always made, unlike Firebase's
        // initializeApp, which returns null when it finds no options.
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        final FirebaseApp app = instance;
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
