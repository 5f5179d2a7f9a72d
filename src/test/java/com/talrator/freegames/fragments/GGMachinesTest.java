/*
 * Tests the gold machine list opened from the home screen's machine button. openMachines clicks
 * the button and waits for GGMachinesFragment and five rows: two owned machines and three
 * catalogue machines. lay measures and lays out the RecyclerView at a fixed size before every
 * read, so the rows exist and show the adapter's current state, while text and visibility read one
 * view of a row by position. The tests cover buying, refused buys, the countdown and collecting,
 * and check both the client user and the server's user "1".
 */
package com.talrator.freegames.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrator.freegames.AppHelper;
import com.talrator.freegames.AppTestBase;
import com.talrator.freegames.MainActivity;
import com.talrator.freegames.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Issue 14: gold machines, from home's machine button. Ada (5000 GP, 40 tips) owns a ready Silver Machine
 * and a Gold Machine due in an hour; the list is her two, then the catalogue Bronze (free), Silver (20), Gold (100).
 */
public class GGMachinesTest extends AppTestBase {

    private RecyclerView openMachines(MainActivity a) {
        shown(a).getView().findViewById(R.id.btn_gg_machine).performClick();
        assertTrue(waitFor(() -> shown(a) instanceof GGMachinesFragment && shown(a).getView() != null));
        RecyclerView rv = shown(a).getView().findViewById(R.id.list);
        // Five rows means both owned machines and all three catalogue machines have loaded.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 5));
        return rv;
    }

    /**
     * lay runs again on every read, so changes made by clicks or by advancing the looper show in
     * the rows read afterwards.
     */
    private static RecyclerView lay(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 8000);
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) lay(rv).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int visibility(RecyclerView rv, int row, int id) {
        return lay(rv).getChildAt(row).findViewById(id).getVisibility();
    }

    @Test
    public void boughtMachineShowsFirst() {
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        // Row 3 is the catalogue Silver Machine at 20 tips. Clicking it buys the machine, and tips
        // go from 40 to 20 on both the client and the server.
        assertEquals("20 tips", text(rv, 3, R.id.collect_text));
        lay(rv).getChildAt(3).findViewById(R.id.collect).performClick();
        assertTrue(waitFor(() -> AppHelper.getUser().getTip() == 20));
        assertEquals(20, server.user("1").tip);
        // The newly bought machine comes first, counting down with its collect button hidden.
        assertEquals("Silver Machine", text(rv, 0, R.id.title));
        assertEquals("Total: 54,000", text(rv, 0, R.id.machine_total));
        assertEquals(View.VISIBLE, visibility(rv, 0, R.id.time));
        assertEquals(View.GONE, visibility(rv, 0, R.id.collect));
        // the catalogue row of the machine bought is gone
        for (int i = 1; i < rv.getChildCount(); i++) assertNotEquals("20 tips", text(rv, i, R.id.collect_text));
    }

    @Test
    public void buyWithoutEnoughGoldSendsNothing() {
        // The server user is edited under the server's own lock before launch.
        synchronized (server) {
            server.user("1").gold = 10;
        }
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        lay(rv).getChildAt(3).findViewById(R.id.collect).performClick(); // Silver, 20
        // The gold check fails on the client before anything is sent, so the toast appears at
        // once.
        assertEquals(a.getString(R.string.insufficient_gold), ShadowToast.getTextOfLatestToast());
        // a buy removes the row before it posts; the stand-in would take the 20 tips
        assertEquals(5, rv.getAdapter().getItemCount());
        // The Silver catalogue row is still on offer and the server's tips are unchanged at 40.
        assertEquals(View.VISIBLE, visibility(rv, 3, R.id.collect));
        assertEquals(40, server.user("1").tip);
    }

    @Test
    public void buyTheTipsCannotPayIsRefusedAndListReloads() {
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        lay(rv).getChildAt(4).findViewById(R.id.collect).performClick(); // Gold, 100 tips: the GP check passes
        assertEquals(3, rv.getAdapter().getItemCount()); // every row of that machine goes, the owned one too
        // The list then reloads back to five rows with the Gold catalogue row in place, and tips
        // stay at 40 on both sides, so the server refused the buy.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 5));
        assertEquals("100 tips", text(rv, 4, R.id.collect_text));
        assertEquals(40, AppHelper.getUser().getTip());
        assertEquals(40, server.user("1").tip);
    }

    @Test
    public void countdownReachesCollect() {
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        // After one second the countdown has ticked. The owned Gold Machine is due within the
        // hour, so its text reads 00:MM:SS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String first = text(rv, 1, R.id.time);
        assertTrue(first, first.matches("00:[0-5]\\d:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second must show exactly one second less.
        assertEquals(seconds(first) - 1, seconds(text(rv, 1, R.id.time)));
        assertEquals(View.GONE, visibility(rv, 1, R.id.collect));
        // Once the hour has passed, the row swaps the timer for the collect button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(View.VISIBLE, visibility(rv, 1, R.id.collect));
        assertEquals(View.GONE, visibility(rv, 1, R.id.time));
        assertEquals(a.getString(R.string.collect), text(rv, 1, R.id.collect_text));
    }

    /**
     * For example, "01:02:03" gives 3600 + 120 + 3 = 3723.
     */
    private static int seconds(String hms) {
        String[] p = hms.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    @Test
    public void collectingAddsTheMachineGoldToTheSavedUser() {
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        assertEquals(a.getString(R.string.collect), text(rv, 0, R.id.collect_text)); // the ready Silver Machine
        lay(rv).getChildAt(0).findViewById(R.id.collect).performClick();
        // Collecting the ready Silver Machine adds 300 gold, taking 5000 to 5300. Clearing the
        // cached user and reloading it shows the new total was saved.
        assertTrue(waitFor(() -> AppHelper.getUser().getGold() == 5300));
        assertEquals(5300, server.user("1").gold);
        ReflectionHelpers.setStaticField(AppHelper.class, "user", null);
        assertEquals(5300, AppHelper.loadUser(a).getGold());
        // the row shows the machine counting down its next period
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(rv, 0, R.id.time));
        assertTrue(text(rv, 0, R.id.time).startsWith("03:59:"));
    }

    @Test
    public void collectingALaterRowKeepsTheList() {
        synchronized (server) { // the Gold Machine, second row, is ready too
            List<JsonObject> owned = ReflectionHelpers.getField(server, "owned");
            // Setting ready_at one second in the past makes the owned machine at index 1 ready to
            // collect.
            owned.get(1).addProperty("ready_at", System.currentTimeMillis() - 1000);
        }
        MainActivity a = startAs("ada@example.com");
        RecyclerView rv = openMachines(a);
        lay(rv).getChildAt(1).findViewById(R.id.collect).performClick();
        // Collecting that row adds 2000 gold, taking 5000 to 7000. The list keeps its five rows,
        // getMachines was requested only once, and after a second the row counts down from 11:59.
        assertTrue(waitFor(() -> AppHelper.getUser().getGold() == 7000));
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(1, server.requests("/api/getMachines").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Gold Machine", text(rv, 1, R.id.title));
        assertTrue(text(rv, 1, R.id.time).startsWith("11:59:"));
    }
}
