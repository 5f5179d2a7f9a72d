// Stand-in for Firebase Cloud Messaging's topic subscriptions (firebase-messaging): topics live on Google's servers, which can't be had here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the topics this app instance subscribed to, in the order they were first subscribed.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** Test hook (nothing in the app calls it): what the server side would see. */
    public static final class Fake {

        private Fake() {
        }

        /** The topics subscribed so far in this process. */
        public static Set<String> subscribedTopics() {
            FirebaseMessaging messaging = getInstance();
            synchronized (messaging.topics) {
                return Collections.unmodifiableSet(new LinkedHashSet<>(messaging.topics));
            }
        }

        /** Forgets every subscription. */
        public static void reset() {
            FirebaseMessaging messaging = getInstance();
            synchronized (messaging.topics) {
                messaging.topics.clear();
            }
        }
    }
}
