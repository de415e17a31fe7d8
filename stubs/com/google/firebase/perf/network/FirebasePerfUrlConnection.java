package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served here): the
 * connection is handed on unchanged.
 */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
