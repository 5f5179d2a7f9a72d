/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications or in-app
 * actions. onMessageReceived parses the "data" entry into a NotificationInfo kept in the payload
 * field and picks a notification id. Messages without that entry fall back to
 * showSimpleNotification, while topic and product pushes go through showTopicNotification, which
 * chooses a tap target and may load an icon with Glide before calling showRichNotification. Every
 * notification ends in showNotification, which makes sure the channel exists and then posts.
 * showTopicNotification and showRichNotification read the shared payload and notificationId
 * fields, so onMessageReceived must set them first.
 */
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

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Parsed data of the message being handled. It is reset at the start of each onMessageReceived
     * and read later by showTopicNotification and showRichNotification, including from Glide's
     * callback.
     */
    private NotificationInfo payload = null;
    /**
     * Id of the notification being built, also used as the PendingIntent request code so separate
     * notifications keep separate tap intents.
     */
    private int notificationId = 0;

    /**
     * From Android O on, a notification needs a channel, so one is created before posting, with
     * app_name as both its id and its name; later calls reuse the existing channel. Posting with
     * the same tag and id as an earlier notification replaces it.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void showNotification(Context context, Notification notification, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    context.getString(R.string.app_name),
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            ));
        }
        notificationManager.notify("MessagingService", id, notification);
    }

    /**
     * Builds a basic notification that opens MainActivity with activities above it cleared, and
     * plays the app's raw notification sound directly through RingtoneManager. A failure to play
     * the sound is only printed.
     */
    private void showSimpleNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT makes the tap intent usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{500, 500, 500, 500});
        builder.setContentIntent(pendingIntent);
        try {
            RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + getPackageName() + "/raw/notification")).play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed id 0 means each simple notification replaces the previous one; it is posted on the
        // app's channel like the others.
        showNotification(this, builder.build(), 0);
    }

    /**
     * With a bitmap, the image is shown as the large icon and as the expanded big picture. With
     * null, the app icon becomes the large icon and the big-text style shows the full message. It
     * reads payload, so it must run after onMessageReceived has set it.
     */
    private void showRichNotification(final Intent notificationIntent, final String title, final String message, Bitmap bitmap) {
        boolean isNeedImage = true;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            isNeedImage = false;
        }
        boolean silent = payload.isSilent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        builder.setStyle(bigTextStyle); //big text style
        builder.setTicker(message); //ticker text
        builder.setLargeIcon(bitmap);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Using notificationId as the request code keeps each notification's tap target distinct,
        // and FLAG_UPDATE_CURRENT refreshes the extras of a matching earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // The big picture style replaces the big text style set above, so only one expanded layout
        // applies.
        if (isNeedImage) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle); //big picture style
        }

        // For silent payloads the notification is marked silent, and the vibration pattern is set
        // only in this branch.
        if (silent) {
            builder.setNotificationSilent();
            builder.setVibrate(new long[]{500, 500, 500, 500});
        }

        showNotification(this, builder.build(), notificationId);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MessagingService", "onMessageReceived: ");
        // Cleared first so that a failed parse cannot leave the previous message's payload in
        // place.
        this.payload = null;
        try {
            // Only the "data" key of the data map is parsed. A JSON error is caught below and
            // leaves payload null.
            if (remoteMessage.getData().get("data") != null) {
                this.payload = AppHelper.getGson().fromJson(remoteMessage.getData().get("data"), NotificationInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a parsable data payload, the data is only logged and the notification block, if
        // any, is shown as a plain notification.
        if (this.payload == null) {
            if (remoteMessage.getData().size() > 0) {
                Log.d("MessagingService", "onMessageReceived: data " + remoteMessage.getData());
            }
            if (remoteMessage.getNotification() != null) {
                showSimpleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
            return;
        }
        try {
            // The random id falls between 50 and 10049 inclusive, so pushes without an id rarely
            // replace each other. An id in the payload overrides it, e.g. id 7 replaces an
            // existing notification 7.
            notificationId = new Random().nextInt(10000) + 50;
            if (this.payload.getId() != null) {
                notificationId = this.payload.getId();
            }
            // getType() must not be null here. A null type throws NullPointerException, which the
            // outer catch prints, and nothing is shown.
            if (this.payload.getType().equals("new_product") || this.payload.getType().equals("topic_noti")) {
                showTopicNotification();
                return;
            }
            boolean mainActivityAlive = true;
            if (this.payload.getType().equals("luppy")) {
                // The activity counts as alive only if it exists, the API level is at least 17
                // (where isDestroyed was added) and it is not destroyed. The version check comes
                // before isDestroyed, so older devices never call it.
                if (AppHelper.getMainActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || AppHelper.getMainActivity().isDestroyed()) {
                    mainActivityAlive = false;
                }
                Log.d("MessagingService", "onMessageReceived: " + mainActivityAlive);
                if (mainActivityAlive) {
                    AppHelper.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                } else if (this.payload.isShowNoti()) {
                    // With no live activity, a notification is shown only when the payload asks
                    // for one.
                    showTopicNotification();
                }
            } else if (this.payload.getType().equals("config_refresh")) {
                if (AppHelper.getMainActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || AppHelper.getMainActivity().isDestroyed()) {
                    mainActivityAlive = false;
                }
                if (mainActivityAlive) {
                    AppHelper.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Reloads the app config from ApiUrls.appConfigUrl on the UI thread
                            // and stores a non-null result in AppHelper.serverInfo. The predicate
                            // returns false in both branches.
                            CachedRequest<AppConfig> cachedRequest = new CachedRequest<>(FirebaseService.this.getApplicationContext());
                            cachedRequest.withConverter(AppConfig.class, new Predicate<AppConfig>() {
                                public boolean test(AppConfig serverInfo) {
                                    if (serverInfo == null) {
                                        return false;
                                    }
                                    AppHelper.serverInfo = serverInfo;
                                    return false;
                                }
                            });
                            cachedRequest.load(ApiUrls.appConfigUrl);
                        }
                    });
                } else {
                    // With no live activity, the stored config is cleared instead of reloaded.
                    AppHelper.serverInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the tap target in this order: url1 if some installed app can open it, else url2 under
     * the same test, else MainActivity with the whole payload serialized as JSON in the push_data
     * extra. E.g. a url1 with no handler and an openable url2 leads to url2.
     */
    public void showTopicNotification() {
        Log.d("MessagingService", "topicNoti: " + this.payload.getUrl1());
        Intent intent = null;
        if (this.payload.getUrl1() != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload.getUrl1()));
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = null;
            }
        }
        Intent url2Intent = null;
        if (this.payload.getUrl2() != null) {
            url2Intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload.getUrl2()));
            if (url2Intent.resolveActivity(getPackageManager()) == null) {
                url2Intent = null;
            }
        }
        if (intent == null) {
            if (url2Intent != null) {
                intent = url2Intent;
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("push_data", AppHelper.getGson().toJson(payload));
            }
        }
        // Copied into finals so the anonymous Glide target can use them after this method returns.
        final Intent finalIntent = intent;
        final String title = payload.getTitle();
        final String message = payload.getMessage();

        // Without an icon, the notification is posted at once with the app icon. Otherwise Glide
        // loads the icon as a bitmap, caching on disk, and only onResourceReady posts it, so a
        // failed load posts nothing.
        if (payload.getIcon() == null) {
            showRichNotification(intent, title, message, null);
            return;
        } else {
            final RequestBuilder<Bitmap> bmpRequest = Glide.with(this).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            bmpRequest.load(payload.getIcon());
            bmpRequest.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                public void onLoadCleared(Drawable drawable) {
                }

                public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    showRichNotification(finalIntent, title, message, bmp);
                }
            });
        }
    }
}
