package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a message as delivered
 * in the extras of the receive intent. Keys under google., gcm., from, message_type and
 * collapse_key describe the message; all others are its data.
 */
public class RemoteMessage {
    private final Bundle extras;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                final Object value = extras.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public String getMessageId() {
        final String id = extras.getString("google.message_id");
        return id != null ? id : extras.getString("message_id");
    }

    public String getCollapseKey() {
        return extras.getString("collapse_key");
    }

    public int getTtl() {
        final Object ttl = extras.get("google.ttl");
        return ttl instanceof Integer ? (Integer) ttl : ttl != null ? Integer.parseInt(ttl.toString()) : 0;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith("gcm.notification.")) return new Notification(extras);
        }
        return null;
    }

    public static class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        public String getTitle() {
            return extras.getString("gcm.notification.title");
        }

        public String getBody() {
            return extras.getString("gcm.notification.body");
        }

        public String getIcon() {
            return extras.getString("gcm.notification.icon");
        }
    }
}
