/*
 * PushProvider that gets the Firebase Instance ID token once, keeps it for later calls, and
 * subscribes to topics through Firebase Messaging.
 */
package com.ralderel.cafedroid.telemetry;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralderel.cafecore.logging.Logger2;

/** Push provider backed by Firebase Instance ID and Firebase Messaging. */
public class FirebasePushProvider implements PushProvider {
    private final Object lock = new Object();
    private static final Logger2 log = Logger2.getLogger(FirebasePushProvider.class);
    final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    private volatile String token=null;
    String senderId = "SENDER_ID@gcm.googleapis.com";

    @Override
    public String getToken() {
        synchronized (lock) {
            // Only a non-null token is kept, so a null result makes the next call ask again. The
            // lock stops concurrent first calls from fetching twice.
            if (token == null) {
                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                token = instanceId != null ? instanceId.getToken() : null;
            }
            return token;
        }
    }

    @Override
    public void subscribe(String topic) {
        messaging.subscribeToTopic(topic);
    }
}
