/*
 * Checks the gold-earning offer list opened from home's app_list card. install registers a package
 * with Robolectric's package manager; reopening the list then drops that offer. The control button
 * reports each newly installed offer to app_control.php exactly once, which the server credits,
 * and an offer's install dialog either opens its store link or shows app_control_toast, depending
 * on the server's answer. openOffers waits until the adapter holds the expected count, so the
 * count itself asserts the filtering.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.freegames.fragments.GoldEarnFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: earn gold with apps, opened from home's app list card. */
public class GoldEarnTest extends AppTestBase {

    /**
     * Only packageName is set, which is what the installed-package check here relies on.
     */
    private static void install(String packet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packet;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Home's app list card, then the offer list once it shows the given number of offers. */
    private static ListView openOffers(MainActivity a, int count) {
        shown(a).getView().findViewById(R.id.app_list).performClick();
        assertTrue(shown(a) instanceof GoldEarnFragment);
        ListView list = shown(a).getView().findViewById(R.id.listview_app);
        // The offers arrive asynchronously, so the adapter is polled until it exists and holds
        // exactly count rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built through getView with no recycled view, reading its app_name
            // without any layout pass.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static int gold(String id) {
        // Reads the seed user's gold under the server's monitor.
        synchronized (server) {
            return server.user(id).gold;
        }
    }

    @Test
    public void installedOfferLeavesList() {
        MainActivity a = startAs("ada@example.com");
        assertEquals(List.of("Puzzle Quest", "Word Hunt", "Runner"), names(openOffers(a, 3)));
        install("com.example.words");
        // Going back and reopening rebuilds the fragment, so the list is filtered against the
        // packages installed now.
        a.onBackPressed();
        assertEquals(List.of("Puzzle Quest", "Runner"), names(openOffers(a, 2)));
    }

    @Test
    public void controlButtonReportsNewlyInstalledOfferOnce() {
        MainActivity a = startAs("ada@example.com");
        openOffers(a, 3);
        install("com.example.words");
        shown(a).getView().findViewById(R.id.control).performClick();
        // The first report lifts 5000 to 5200, and the second below adds 150 for 5350.
        assertTrue(waitFor(() -> gold("1") == 5200)); // the stand-in credits Word Hunt's coin
        install("com.example.puzzle");
        shown(a).getView().findViewById(R.id.control).performClick();
        assertTrue(waitFor(() -> gold("1") == 5350));
        // Keeps idling for 0.5 s so any duplicate report would reach the server before its request
        // log is read.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) waitFor(() -> true); // a second report would land by now
        List<String> reported = new ArrayList<>();
        // The server keeps the parameters of each app_control.php call in order; exactly one entry
        // per package shows the second click did not report the first package again.
        server.requests("/_GiftGame/mobileApi/app_control.php").forEach(p -> reported.add(p.get("app_packet")));
        assertEquals(List.of("com.example.words", "com.example.puzzle"), reported);
    }

    @Test
    public void installDialogOpensUrlOnlyOnMessageZero() {
        MainActivity a = startAs("ada@example.com");
        ListView list = openOffers(a, 3);
        // Row 0's install button opens an AlertDialog titled with that offer's name.
        list.getAdapter().getView(0, null, list).findViewById(R.id.indir_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Puzzle Quest", String.valueOf(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] opened = new Intent[1];
        // The one-element array carries the started intent out of the lambda; answer 0 leads to an
        // ACTION_VIEW of the offer's store link.
        assertTrue(waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://play.example/store/apps/details?id=com.example.puzzle", opened[0].getDataString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.indir_btn).performClick();
        synchronized (server) {
            // Marking app "2" as owned before confirming changes the server's answer, so instead
            // of opening a link the fragment shows app_control_toast.
            server.user("1").apps.add("2"); // meanwhile earned: the stand-in answers "1"
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String toast = a.getString(R.string.app_control_toast);
        assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        // No activity was started for the second offer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
