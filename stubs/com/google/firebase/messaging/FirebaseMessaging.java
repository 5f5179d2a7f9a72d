// Stand-in for Firebase Cloud Messaging's topic subscriptions (firebase-messaging): topics live on Google's servers, which can't be had here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No topic server answers here, so a subscription succeeds at once and nothing is sent to it.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    /**
     * Unlike Firebase, this needs no initialised default app.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
