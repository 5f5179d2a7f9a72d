// Stand-in for Firebase Instance ID (firebase-iid): push tokens are handed out by Google's servers, which can't be had here.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out this app instance's push token. The token is made on this machine, once per process,
 * and stays the same for the life of the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * A random UUID, not a token FCM accepts.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that has the token; its success listeners run on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
