/*
 * Drives the pass decode game through the app's own views under Robolectric, with the inherited
 * helpers for starting a signed-in activity, reading the shown fragment and waiting on conditions.
 * Each test opens the dashboard from the home fragment and works with the first page's open-rounds
 * list. The helpers are meant to chain: openDash, then openRounds to wait for and lay out that
 * list, then tapRound to click a row and wait for the guess sheet it opens. Assertions read both
 * the app's cached user and the test server's record, so a guess has to make the round trip before
 * its effects are checked.
 */
package com.talrator.freegames.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.AppTestBase;
import com.talrator.freegames.MainActivity;
import com.talrator.freegames.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 7: the pass decode game, from home's quiz button. Seed rounds: 1 "apple" (100 GP), 2 (2 tips), 3 ended. */
public class PassDecodeTest extends AppTestBase {

    /**
     * Clicks btn_quess on whatever fragment is shown, so the home fragment must be showing; the
     * test fails here if the dashboard never replaces it within waitFor's limit.
     */
    private PassDecodeDashFragment openDash(MainActivity a) {
        shown(a).getView().findViewById(R.id.btn_quess).performClick();
        assertTrue(waitFor(() -> shown(a) instanceof PassDecodeDashFragment));
        return (PassDecodeDashFragment) shown(a);
    }

    /** The open-rounds tab's list once it holds both open rounds, laid out. */
    private RecyclerView openRounds(PassDecodeFragment page) {
        // The page builds its view only after the pager attaches it, so looking up the list before
        // this wait would hit a null view.
        assertTrue(waitFor(() -> page.getView() != null));
        RecyclerView rv = page.getView().findViewById(R.id.list);
        // The adapter fills only after the rounds are fetched, so the count is awaited rather than
        // read at once.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // Robolectric runs no layout pass of its own, and a RecyclerView makes no child rows until
        // it is laid out; 1000 by 4000 px leaves room for both rows, so getChildAt can find them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** Taps an open round's row and returns the guess sheet it opens. */
    private PassDecodeSheet tapRound(PassDecodeFragment page, int row) {
        // The child index matches the adapter position only because the list is freshly laid out
        // from the top and not scrolled.
        openRounds(page).getChildAt(row).performClick();
        // The sheet is added under the tag "PassDecodeFragment", not its own class name; waiting
        // for passInput as well makes sure its view exists before the caller types into it.
        assertTrue(waitFor(() -> page.getChildFragmentManager().findFragmentByTag("PassDecodeFragment") instanceof PassDecodeSheet
                && ((PassDecodeSheet) page.getChildFragmentManager().findFragmentByTag("PassDecodeFragment")).passInput != null));
        return (PassDecodeSheet) page.getChildFragmentManager().findFragmentByTag("PassDecodeFragment");
    }

    /**
     * Casts without a check, so the id must belong to a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A wrong guess still costs the round's price: the balance ends 100 GP lower in both the app's
     * cached user and the server's user "1".
     */
    @Test
    public void wrongGuessLowersBalanceAndKeepsRoundOpen() {
        MainActivity a = startAs("ada@example.com");
        PassDecodeSheet sheet = tapRound((PassDecodeFragment) openDash(a).pages.get(0), 0);
        assertEquals("Try for 100 GP", sheet.buyTextView.getText().toString());
        sheet.passInput.setText("pear");
        sheet.buyLayout.performClick();
        assertTrue(waitFor(() -> a.getString(R.string.pass_try_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(4900, AppHelper.getUser().getGold());
        assertEquals(4900, server.user("1").gold);
        // Runs two seconds of fake time on the main looper, so any delayed refresh of the
        // toolbar's gold runs before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("4900", text(a.findViewById(android.R.id.content), R.id.toolbar_gold));
        assertEquals(View.VISIBLE, sheet.buyLayout.getVisibility());
        assertEquals("Last try: Test (1)", sheet.userInfoView.getText().toString());
    }

    /**
     * A right guess shows the winner, hides the buy button, and the refreshed row shows the same
     * winner line with no buy button.
     */
    @Test
    public void rightGuessEndsRoundAndNamesUser() {
        MainActivity a = startAs("ada@example.com");
        PassDecodeFragment page = (PassDecodeFragment) openDash(a).pages.get(0);
        PassDecodeSheet sheet = tapRound(page, 0);
        sheet.passInput.setText("apple");
        sheet.buyLayout.performClick();
        assertTrue(waitFor(() -> a.getString(R.string.pass_try_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Winner: Test (1) cracked Mystery Box", sheet.userInfoView.getText().toString());
        assertEquals(View.GONE, sheet.buyLayout.getVisibility());
        // dismissing fetches the round again into its row, now read-only
        sheet.dismiss();
        RecyclerView rv = openRounds(page);
        View row = rv.getChildAt(0);
        assertEquals("Winner: Test (1) cracked Mystery Box", text(row, R.id.user_info));
        assertEquals(View.GONE, row.findViewById(R.id.buy).getVisibility());
    }

    /**
     * Holds the server's lock while changing its seed, since its handlers can run on another
     * thread at the same moment.
     */
    @Test
    public void tooLittleBalanceSendsNothing() {
        synchronized (server) {
            server.user("1").gold = 50;
            server.user("1").tip = 1;
        }
        MainActivity a = startAs("ada@example.com");
        PassDecodeFragment page = (PassDecodeFragment) openDash(a).pages.get(0);
        // round 1 costs 100 GP: the gold check toasts and the try is not sent (the send hides the button first)
        PassDecodeSheet sheet = tapRound(page, 0);
        sheet.passInput.setText("apple");
        sheet.buyLayout.performClick();
        // The gold check runs before anything is sent, so the toast is already there without
        // waiting.
        assertEquals(a.getString(R.string.insufficient_gold), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sheet.buyLayout.getVisibility());
        sheet.dismiss();
        // round 2 costs 2 tips: the tip check opens the reward dialog instead
        sheet = tapRound(page, 1);
        sheet.passInput.setText("4821");
        sheet.buyLayout.performClick();
        // The reward dialog goes onto the activity's fragment manager, not the sheet's.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RewardDialogFragment)));
        assertEquals(View.VISIBLE, sheet.buyLayout.getVisibility());
        // Neither balance changed, which shows that neither try reached the server.
        assertEquals(50, server.user("1").gold);
        assertEquals(1, server.user("1").tip);
    }

    /**
     * The info sheet opens by itself only on the first visit to the dashboard; after that only the
     * info button opens it.
     */
    @Test
    public void infoSheetShowsOnlyOnFirstVisit() {
        MainActivity a = startAs("ada@example.com");
        PassDecodeDashFragment dash = openDash(a);
        assertTrue(waitFor(() -> dash.getChildFragmentManager().findFragmentByTag("InfoFragment") != null));
        a.onBackPressed();
        // The result of this wait is not asserted, so the test goes on even if the home fragment
        // is not shown yet.
        waitFor(() -> shown(a) instanceof MainFragment);
        PassDecodeDashFragment again = openDash(a);
        waitFor(() -> again.getView() != null);
        assertNull(again.getChildFragmentManager().findFragmentByTag("InfoFragment"));
        // the info FAB (the rows of the pages hold an "info" id too)
        View fab = ((ViewGroup) again.getView()).getChildAt(1);
        // Checks that taking the view's second child really found the info button before clicking
        // it.
        assertEquals(R.id.info, fab.getId());
        fab.performClick();
        assertTrue(waitFor(() -> again.getChildFragmentManager().findFragmentByTag("InfoFragment") != null));
    }
}
