package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): an Android
 * Service that takes the intents Google delivers (action com.google.android.c2dm.intent.RECEIVE,
 * the message in the extras) and hands each on, one at a time on a worker thread, to
 * onMessageReceived, onDeletedMessages, onMessageSent or onSendError by its message_type.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) handle(intent.getExtras());
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(Bundle extras) {
        if (extras == null) extras = new Bundle();
        final String type = extras.getString("message_type");
        final String id = extras.getString("google.message_id");
        // Notification messages are only handed to onMessageReceived; this class never posts a
        // system notification for them, unlike Firebase's, which does so while the app is in the
        // background.
        if (type == null || "gcm".equals(type)) onMessageReceived(new RemoteMessage(extras));
        else if ("deleted_messages".equals(type)) onDeletedMessages();
        else if ("send_event".equals(type)) onMessageSent(id);
        else if ("send_error".equals(type)) onSendError(id, new Exception(extras.getString("error")));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
