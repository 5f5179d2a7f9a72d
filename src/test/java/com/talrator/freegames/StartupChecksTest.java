/*
 * Tests the checks MainActivity makes on start. A banned device id or one shared by three accounts
 * leads to BannedActivity and finishes the main activity, a clean device stays on MainFragment,
 * and the install referrer is forwarded to addReference only when it is numeric. startOn sets
 * Settings.Secure.ANDROID_ID before each launch so that the requests carry that device id.
 * banScreen waits for the activity to finish and checks which activity was started next, and
 * logged searches the log that Robolectric captured.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: the ban checks MainActivity runs on start, the ban screen's delete button, the install referrer. */
public class StartupChecksTest extends AppTestBase {

    private static MainActivity startOn(String device, String email) {
        // The id has to be in place before launch, because the start checks run while the activity
        // starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return launch("Test", email, new Intent()).get();
    }

    /** The request layer logs each request it sends and each answer it hands to a converter. */
    private static boolean logged(String text) {
        // The text matches anywhere inside any captured message; entries with a null message are
        // skipped.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    private static Intent banScreen(MainActivity activity) {
        // Fails unless the activity finishes, then requires that the next started activity is
        // BannedActivity, and returns its intent.
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannedActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void bannedDeviceOpensBanScreenWithCode1() {
        // getIntExtra falls back to 0, so a missing "ban" extra cannot pass as code 1 or 2.
        assertEquals(1, banScreen(startOn("dev-banned", "ada@example.com")).getIntExtra("ban", 0));
    }

    @Test
    public void deviceWithThreeAccountsOpensBanScreenWithCode2AndDeleteRemovesThem() {
        Intent intent = banScreen(startOn("dev-multi", "ada@example.com"));
        assertEquals(2, intent.getIntExtra("ban", 0));

        // BannedActivity is built from the intent that MainActivity sent, so it receives ban code
        // 2.
        BannedActivity banned = Robolectric.buildActivity(BannedActivity.class, intent).setup().get();
        banned.findViewById(R.id.delete_acc).performClick();
        // The "OK" toast marks the delete request as finished. After it, users 4 and 6 are gone
        // from the server and user 1 remains.
        assertTrue(waitFor(() -> "OK".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.user("4"));
        assertNull(server.user("6"));
        assertNotNull(server.user("1"));
    }

    @Test
    public void cleanDeviceStaysOnHomeScreen() {
        MainActivity activity = startOn("dev-ada", "ada@example.com");
        // Waits until both check answers have been converted, so the assertions below run only
        // after both checks are complete.
        assertTrue(waitFor(() -> logged("convert url = " + LegacyUrls.banControlUrl)
                && logged("convert url = " + LegacyUrls.multiUserUrl)));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void numericReferrerReachesAddReference() {
        PlayStoreReferrer.install("1");
        startAs("new@example.com");
        // The referrer "1" must be stored on the newly registered user. Then exactly one
        // connection to the referrer service must have been unbound.
        assertTrue(waitFor(() -> "1".equals(server.userByEmail("new@example.com").referrer)));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size()); // the service is let go
    }

    @Test
    public void missingOrNonNumericReferrerSendsNothing() {
        // The first start runs with no referrer installed and the second with a non-numeric one.
        // Waiting for the static referrerId to hold that value proves it was read before checking
        // that no addReference request was logged.
        startAs("nostore@example.com");
        PlayStoreReferrer.install("utm_source=google-play&utm_medium=organic");
        startAs("organic@example.com");
        assertTrue(waitFor(() -> "utm_source=google-play&utm_medium=organic"
                .equals(ReflectionHelpers.getStaticField(MainActivity.class, "referrerId"))));
        assertFalse(logged(ApiUrls.addReferenceUrl));
    }
}
