package com.talrator.freegames.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.MainActivity;
import com.talrator.freegames.R;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.AppConfig;
import com.talrator.freegames.model.NotificationInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import java.util.Random;

/**
 * Receives Firebase messages and turns them into notifications or config refreshes.
 */
public class FirebaseService extends FirebaseMessagingService {

    /**
     * Holds the parsed payload of the message being handled; showRichNotification and
     * showTopicNotification read it, so it must be set first.
     */
    private NotificationInfo payload = null;
    private int notificationId = 0;

    @TargetApi(5)
    private void showNotification(Context context, Notification notification, int NID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; recreating one with the same id is a no-op, so calling
        // this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    context.getString(R.string.app_name),
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            ));
        }
        notificationManager.notify("MessagingService", NID, notification);
    }

    private void showSimpleNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(67108864);
        // Request code 0 for every simple notification, so later ones reuse the same
        // PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 1073741824);
        NotificationCompat.Builder eVar = new NotificationCompat.Builder((Context) this, getString(R.string.app_name));
        eVar.setSmallIcon(R.drawable.icon);
        eVar.setContentTitle(title);
        eVar.setContentText(message);
        eVar.setAutoCancel(true);
        eVar.setVibrate(new long[]{500, 500, 500, 500});
        eVar.setContentIntent(activity);
        try {
            RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + getPackageName() + "/raw/notification")).play();
        } catch (Exception e11) {
            e11.printStackTrace();
        }
        // Fixed id 0 means each simple notification replaces the previous one; it is posted on the
        // app's channel like the others.
        showNotification(this, eVar.build(), 0);
    }

    private void showRichNotification(final Intent notificationIntent, final String title, final String message, Bitmap bitmap) {
        boolean isNeedImage = true;
        // Without a downloaded image, the app icon serves as the large icon and the big picture
        // style is skipped.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            isNeedImage = false;
        }
        boolean silent = payload.isSilent();
        NotificationCompat.Builder bltm = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
        bltm.setSmallIcon(R.drawable.icon);
        bltm.setContentTitle(title);
        bltm.setContentText(message);

        NotificationCompat.BigTextStyle bpms = new NotificationCompat.BigTextStyle();
        bpms.bigText(message);

        bltm.setStyle(bpms); //big text style
        bltm.setTicker(message); //ticker text
        bltm.setLargeIcon(bitmap);
        bltm.setPriority(0);

        // Using notificationId as request code keeps PendingIntents for different notifications
        // distinct; FLAG_UPDATE_CURRENT refreshes extras when an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        bltm.setContentIntent(pendingIntent);
        bltm.setAutoCancel(true);

        if (isNeedImage) {
            NotificationCompat.BigPictureStyle bpm = new NotificationCompat.BigPictureStyle();
            bpm.bigPicture(bitmap);
            // Replaces the big text style set above, because only the last style applies.
            bltm.setStyle(bpm); //big picture style
        }

        if (silent) {
            bltm.setNotificationSilent();
            bltm.setVibrate(new long[]{500, 500, 500, 500});
        }

        showNotification(this, bltm.build(), notificationId);
    }


    @Override
    public void onMessageReceived(RemoteMessage payload) {
        Log.d("MessagingService", "onMessageReceived: ");
        // Cleared first so a failed parse falls back to the plain notification path instead of
        // reusing the previous message.
        this.payload = null;
        try {
            if (payload.getData().get("data") != null) {
                this.payload = AppHelper.getGson().fromJson(payload.getData().get("data"), NotificationInfo.class);
            }
        } catch (Exception e11) {
            e11.printStackTrace();
        }
        // Without a parsable data payload, the data is only logged and the notification block, if
        // any, is shown as a plain notification.
        if (this.payload == null) {
            if (payload.getData().size() > 0) {
                Log.d("MessagingService", "onMessageReceived: data " + payload.getData());
            }
            if (payload.getNotification() != null) {
                showSimpleNotification(payload.getNotification().getTitle(), payload.getNotification().getBody());
            }
            return;
        }
        try {
            // Random id in 50..10049 unless the payload supplies one, so concurrent notifications
            // don't overwrite each other.
            notificationId = new Random().nextInt(10000) + 50;
            if (this.payload.getId() != null) {
                notificationId = this.payload.getId();
            }
            // getType() returning null throws here and is swallowed by the catch below, so nothing
            // is shown.
            if (this.payload.getType().equals("new_product") || this.payload.getType().equals("topic_noti")) {
                showTopicNotification();
                return;
            }
            boolean z11 = true;
            if (this.payload.getType().equals("luppy")) {
                // isDestroyed needs API 17; on older devices the activity is treated as
                // unavailable.
                if (AppHelper.getMainActivity() == null || Build.VERSION.SDK_INT < 17 || AppHelper.getMainActivity().isDestroyed()) {
                    z11 = false;
                }
                Log.d("MessagingService", "onMessageReceived: " + z11);
                if (z11) {
                    AppHelper.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                } else if (this.payload.isShowNoti()) {
                    showTopicNotification();
                }
            } else if (this.payload.getType().equals("config_refresh")) {
                // The refresh runs only while the main activity is alive; otherwise cached
                // serverInfo is dropped so it gets reloaded later.
                if (AppHelper.getMainActivity() == null || Build.VERSION.SDK_INT < 17 || AppHelper.getMainActivity().isDestroyed()) {
                    z11 = false;
                }
                if (z11) {
                    AppHelper.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CachedRequest<AppConfig> cachedRequest = new CachedRequest<>(FirebaseService.this.getApplicationContext());
                            cachedRequest.withConverter(AppConfig.class, new Predicate<AppConfig>() {
                                public boolean test(AppConfig serverInfo) {
                                    if (serverInfo == null) {
                                        return false;
                                    }
                                    // Returns false in both branches, whatever the request does
                                    // with that result.
                                    AppHelper.serverInfo = serverInfo;
                                    return false;
                                }
                            });
                            cachedRequest.load(ApiUrls.appConfigUrl);
                        }
                    });
                } else {
                    AppHelper.serverInfo = null;
                }
            }
        } catch (Exception e111) {
            e111.printStackTrace();
        }
    }

    public void showTopicNotification() {
        Log.d("MessagingService", "topicNoti: " + this.payload.getUrl1());
        Intent noti_intent = null;
        // Each URL is used only if some installed activity can open it; url1 takes priority over
        // url2.
        if (this.payload.getUrl1() != null) {
            noti_intent = new Intent("android.intent.action.VIEW", Uri.parse(payload.getUrl1()));
            if (noti_intent.resolveActivity(getPackageManager()) == null) {
                noti_intent = null;
            }
        }
        Intent ns_intent = null;
        if (this.payload.getUrl2() != null) {
            ns_intent = new Intent("android.intent.action.VIEW", Uri.parse(payload.getUrl2()));
            if (ns_intent.resolveActivity(getPackageManager()) == null) {
                ns_intent = null;
            }
        }
        if (noti_intent == null) {
            if (ns_intent != null) {
                noti_intent = ns_intent;
            } else {
                // Fallback opens the app with the whole payload serialized as JSON in "push_data";
                // the flag is needed because a Service starts the activity.
                noti_intent = new Intent(this, MainActivity.class);
                noti_intent.addFlags(268435456);
                noti_intent.putExtra("push_data", AppHelper.getGson().toJson((Object) payload));
            }
        }
        final Intent finalNoti_intent = noti_intent;
        final String title = payload.getTitle();
        final String message = payload.getMessage();

        // No icon means an immediate notification; otherwise it is posted only once Glide delivers
        // the bitmap, and a failed load shows nothing.
        if (payload.getIcon() == null) {
            showRichNotification(noti_intent, title, message, null);
            return;
        } else {
            final RequestBuilder<Bitmap> bmpRequest = Glide.with(this).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            bmpRequest.load(payload.getIcon());
            bmpRequest.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                public void onLoadCleared(Drawable drawable) {
                }

                public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.transition.Transition<? super Bitmap> adb) {
                    showRichNotification(finalNoti_intent, title, message, bmp);
                }
            });
        }
    }
}
