// Stand-in for Firebase Cloud Messaging's receiving service (firebase-messaging): pushes come from Google's servers, which can't be had here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's push receiver extends this. The platform delivers a push by starting the service with
 * an intent of action "com.google.android.c2dm.intent.RECEIVE" whose extras are the message; the
 * service hands it to {@link #onMessageReceived} (here on the thread that started it) and stops
 * itself.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only pushes are handled; Firebase also delivers new tokens through onNewToken.
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each push delivered to this service. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
