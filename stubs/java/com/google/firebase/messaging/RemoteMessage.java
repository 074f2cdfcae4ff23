// Stand-in for Firebase's RemoteMessage (firebase-messaging is not in this build).
// Read from the extras Bundle a push delivers: "from", the notification keys
// "gcm.notification.*", and the remaining string extras as the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public String getFrom() {
        return extras.getString("from");
    }

    /** String extras other than "from" and the reserved "gcm." / "google." keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (key.equals("from") || key.startsWith("gcm.") || key.startsWith("google.")) {
                continue;
            }
            String value = extras.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /** Null unless the message carries a notification title or body. */
    public Notification getNotification() {
        if (extras.getString("gcm.notification.title") == null
                && extras.getString("gcm.notification.body") == null) {
            return null;
        }
        return new Notification(extras.getString("gcm.notification.body"));
    }

    @Override
    public String toString() {
        return "RemoteMessage(from=" + getFrom() + ", data=" + getData() + ")";
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
