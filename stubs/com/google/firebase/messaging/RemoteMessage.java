// Stand-in for Firebase Cloud Messaging's message (firebase-messaging): pushes come from Google's servers, which can't be had here.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push, read from the extras the platform delivers it in: every string extra is a data entry,
 * except the platform's own keys ("google.*", "gcm.*", "from", "message_type", "collapse_key");
 * a notification block is carried as "gcm.n.title" / "gcm.n.body" (or the older
 * "gcm.notification.title" / "gcm.notification.body").
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("message_type") && !key.equals("collapse_key") && bundle.getString(key) != null) {
                    map.put(key, bundle.getString(key));
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification block, or null when the push has none. */
    public Notification getNotification() {
        String title = notificationValue("title");
        String body = notificationValue("body");
        // This builds a new Notification on each call; Firebase builds it once and keeps it.
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private String notificationValue(String name) {
        String value = bundle.getString("gcm.n." + name);
        return value != null ? value : bundle.getString("gcm.notification." + name);
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
