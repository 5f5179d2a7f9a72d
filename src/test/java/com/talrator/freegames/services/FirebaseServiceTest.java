/*
 * Hands push messages straight to FirebaseService.onMessageReceived as RemoteMessage bundles, then
 * checks what Robolectric's notification manager holds: title, text, picture, alert behaviour and
 * the intent that each notification opens. Data pushes carry a JSON string under the "data" key,
 * and notification pushes carry the gcm.n.title and gcm.n.body keys. The @Before step clears
 * AppHelper's static mainActivity, so each test starts with no live activity; the tests that need
 * one launch MainActivity themselves.
 */
package com.talrator.freegames.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.talrator.freegames.AppHelper;
import com.talrator.freegames.AppTestBase;
import com.talrator.freegames.MainActivity;
import com.talrator.freegames.fragments.UserMessageFragment;
import com.talrator.freegames.model.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Issue 11: pushes delivered to FirebaseService as the platform delivers them. */
public class FirebaseServiceTest extends AppTestBase {
    /**
     * Notifications are looked up by this tag together with an id, so it must match the tag the
     * service posts under.
     */
    private static final String TAG = "MessagingService";

    @Before
    public void noLiveActivity() {
        // A static field outlives the test that set it, so an activity from an earlier test would
        // otherwise still count as live.
        ReflectionHelpers.setStaticField(AppHelper.class, "mainActivity", null);
    }

    /**
     * A null data leaves out the "data" key, and a null title leaves out the whole notification
     * block, body included.
     */
    private static void deliver(String data, String title, String body) {
        Bundle b = new Bundle();
        if (data != null) b.putString("data", data);
        if (title != null) {
            b.putString("gcm.n.title", title);
            b.putString("gcm.n.body", body);
        }
        // Builds and creates a new service for each delivery, so no field of an earlier service
        // instance carries over.
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void assertShown(Notification n, String title, String text) {
        assertNotNull(n);
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static Intent opens(Notification n) {
        // Returns the Intent saved inside the notification's PendingIntent, which is what a tap
        // would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Some installed activity handles VIEW of this url. */
    private static void handled(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.View";
        info.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void pushWithoutPayloadShowsItsNotificationBlock() {
        // A data string that is not JSON and has no notification block posts nothing.
        deliver("not a payload", null, null);
        assertEquals(0, notifications().size());
        deliver("not a payload", "Hello", "A plain push");
        // With no payload id the notification is posted under id 0.
        Notification n = notifications().getNotification(TAG, 0);
        assertShown(n, "Hello", "A plain push");
        assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(String.valueOf(n.getChannelId()))); // posted on a channel the app made
        assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void topicPushOpensFirstHandledUrlElseTheApp() {
        handled("https://shop.example/a");
        handled("https://shop.example/b");
        // Both urls are handled, so the tap opens url_1.
        deliver("{\"type\":\"topic_noti\",\"id\":7,\"title\":\"Sale\",\"message\":\"Half price\",\"url_1\":\"https://shop.example/a\",\"url_2\":\"https://shop.example/b\"}", null, null);
        Notification first = notifications().getNotification(TAG, 7);
        assertShown(first, "Sale", "Half price");
        assertEquals("https://shop.example/a", opens(first).getDataString());

        // url_1 resolves to nothing, so the tap falls through to url_2.
        deliver("{\"type\":\"new_product\",\"id\":8,\"title\":\"New\",\"message\":\"In stock\",\"url_1\":\"https://nobody.example/x\",\"url_2\":\"https://shop.example/b\"}", null, null);
        assertEquals("https://shop.example/b", opens(notifications().getNotification(TAG, 8)).getDataString());

        // No url resolves and no id is given, so this one is found by title; a count of 3 shows it
        // replaced neither earlier notification.
        deliver("{\"type\":\"new_product\",\"title\":\"Quiet\",\"message\":\"No sound\",\"action\":\"go_message\",\"is_silent\":true,\"url_1\":\"https://nobody.example/x\"}", null, null);
        assertEquals(3, notifications().size());
        Notification quiet = notifications().getAllNotifications().stream()
                .filter(n -> "Quiet".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElse(null);
        assertShown(quiet, "Quiet", "No sound");
        // With is_silent set, only the group summary alerts, so this child makes no sound.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, quiet.getGroupAlertBehavior());
        Intent app = opens(quiet);
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        // Opening the app passes the raw payload as the push_data extra, which MainActivity reads
        // on launch.
        assertTrue(app.getStringExtra("push_data").contains("\"action\":\"go_message\""));
        // With no icon in the payload, the notification has no big picture.
        assertNull(first.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void iconPushWaitsForTheBitmap() {
        // With an icon url, posting waits for the bitmap to download from the test server, so the
        // notification is missing right after delivery and appears later.
        deliver("{\"type\":\"topic_noti\",\"id\":9,\"title\":\"Look\",\"message\":\"A picture\",\"icon\":\"" + server.apiRoot() + "img/premium/icon.png\"}", null, null);
        assertNull(notifications().getNotification(TAG, 9));
        assertTrue(waitFor(() -> notifications().getNotification(TAG, 9) != null));
        Notification n = notifications().getNotification(TAG, 9);
        assertShown(n, "Look", "A picture");
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void luppyShowsOnlyWhenAskedWithoutLiveActivity() {
        deliver("{\"type\":\"luppy\",\"id\":11,\"title\":\"Luppy\",\"message\":\"Come back\"}", null, null);
        assertShown(notifications().getNotification(TAG, 11), "Luppy", "Come back");
        // With show_noti false and no live activity, nothing is posted.
        deliver("{\"type\":\"luppy\",\"id\":12,\"title\":\"Luppy\",\"message\":\"Hidden\",\"show_noti\":false}", null, null);
        assertNull(notifications().getNotification(TAG, 12));
    }

    @Test
    public void configRefreshReloadsWithLiveActivityElseClears() {
        ActivityController<MainActivity> main = launch("Ada", "ada@example.com", new Intent());
        // serverInfo is only filled once the launched activity has fetched the config, so the test
        // waits for it.
        assertTrue(waitFor(() -> AppHelper.serverInfo != null));
        AppConfig before = AppHelper.serverInfo;
        assertTrue(before.getBtnStore());
        server.config().addProperty("btn_store", false);

        deliver("{\"type\":\"config_refresh\"}", null, null);
        // Compares references: a reload puts a new AppConfig object in place, so a changed
        // reference shows the fetch ran.
        assertTrue(waitFor(() -> AppHelper.serverInfo != before));
        assertFalse(AppHelper.serverInfo.getBtnStore());

        main.destroy();
        // After the activity is destroyed, the same push clears serverInfo straight away, with no
        // wait.
        deliver("{\"type\":\"config_refresh\"}", null, null);
        assertNull(AppHelper.serverInfo);
    }

    @Test
    public void pushDataGoMessageOpensMessages() {
        // A push_data extra whose action is go_message, given in the launch intent, sends the
        // activity to the messages screen.
        MainActivity activity = launch("Ada", "ada@example.com",
                new Intent().putExtra("push_data", "{\"type\":\"topic_noti\",\"action\":\"go_message\"}")).get();
        assertTrue(waitFor(() -> shown(activity) instanceof UserMessageFragment));
    }
}
