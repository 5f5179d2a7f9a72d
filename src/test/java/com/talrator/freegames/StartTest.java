/*
 * Robolectric tests of the start screen and its navigation drawer, each launching MainActivity
 * through the AppTestBase helpers against the `server` fixture. They check the toolbar counters
 * and the saved user, the drawer header, and the path taken when the config reports a newer
 * version: the cache is cleared, the app URL is opened and the activity finishes. They also check
 * that every drawer item opens its fragment or external link, and that back closes an open drawer
 * before it finishes the activity.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.talrator.freegames.fragments.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.network.request.RequestCache;

/** Issue 3: what the start shows and the drawer does. */
public class StartTest extends AppTestBase {

    /**
     * Casts the view to TextView, so the id must name one; a null text comes back as "null".
     */
    private static String text(MainActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void registrationSavesUserAndCountersShowGoldAndTips() {
        MainActivity activity = startAs("ada@example.com");
        assertEquals("5000", text(activity, R.id.toolbar_gold)); // seed: gold 5000
        assertEquals("2", text(activity, R.id.toolbar_tip)); // seed: _key 2 (the tip count), not tip 40
        // Clearing the static cached user makes loadUser read from storage, so the token checked
        // next proves that registration persisted it.
        ReflectionHelpers.setStaticField(AppHelper.class, "user", null);
        assertEquals("tok-ada", AppHelper.loadUser(activity).getToken()); // read back from the store
    }

    @Test
    public void drawerHeaderShowsAccount() {
        MainActivity activity = launch("Ada Player", "ada@example.com", new Intent()).get();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ada Player", ((TextView) header.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("ada@example.com", ((TextView) header.findViewById(R.id.profile_email)).getText().toString());
    }

    @Test
    public void newerConfigVersionClearsCacheOpensAppUrlAndFinishes() {
        // A cached entry is written before launch so that the test can show the update path wipes
        // data that already existed.
        RequestCache cache = new RequestCache(RuntimeEnvironment.getApplication());
        cache.setKey("cache_old");
        cache.put("{}");
        // A config version of 2 is what drives the activity down the update path checked below.
        server.config().addProperty("version_key", 2);
        MainActivity activity = launch("Ada", "ada@example.com", new Intent()).get();
        // waitFor returns whether the condition came true, so asserting its result fails the test
        // if the activity never finishes.
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(server.config().get("app_url_key").getAsString(), next.getDataString());
        // The update path also resets AppHelper.serverInfo to null, besides removing the cached
        // value.
        assertNull(AppHelper.serverInfo);
        assertNull(cache.getCachedValue());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = startAs("ada@example.com");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each pair is a menu id and the fragment class it must show. subscribe and magaza_frag
        // both open StoresFragment, and top_list and ref_list both open TopListFragment; the
        // arguments checked in the loop tell them apart.
        Object[][] screens = {
                {R.id.anasayfa, MainFragment.class}, {R.id.magaza_frag, StoresFragment.class},
                {R.id.subscribe, StoresFragment.class}, {R.id.referans, ReferralFragment.class},
                {R.id.top_list, TopListFragment.class}, {R.id.ref_list, TopListFragment.class},
                {R.id.destek, SupportFragment.class}, {R.id.carkifelek_menu, WheelFragment.class},
                {R.id.purchase_history, LastBuyFragment.class}, {R.id.machine_menu, GGMachinesFragment.class},
                {R.id.sponsor_sartlari, SponsorTermsFragment.class}};
        for (Object[] screen : screens) {
            nav.getMenu().performIdentifierAction((Integer) screen[0], 0);
            Fragment shown = shown(activity);
            assertEquals(screen[1], shown.getClass());
            // subscribe must open the store on tab index 2, and ref_list must pass the key "1".
            if (screen[0].equals(R.id.subscribe)) assertEquals(2, shown.requireArguments().getInt("index"));
            if (screen[0].equals(R.id.ref_list)) assertEquals("1", shown.requireArguments().getString("key"));
        }
        // Each row holds the expected data URI and the target package; the rating link sets no
        // package, so null is expected.
        String[][] links = {{"market://details?id=com.talrator.freegames", null},
                {"https://discord.gg/example", "com.discord"}, {"https://instagram.com/example", "com.instagram.android"}};
        int[] items = {R.id.rate, R.id.discord, R.id.insta_p};
        // items[i] pairs with links[i]. Because a link leaves the current fragment in place, the
        // screen stays SponsorTermsFragment, the last one opened in the loop above.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(links[i][0], started.getDataString());
            assertEquals(links[i][1], started.getPackage());
            assertTrue(shown(activity) instanceof SponsorTermsFragment); // a link leaves the screen as it was
        }
        // With checkActivities(true), starting an intent that no activity resolves fails instead
        // of being recorded, so the rate item has to cope with that and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app: rating opens nothing
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        MainActivity activity = startAs("ada@example.com");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so isDrawerOpen is true at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // Closing is animated and needs frames. Each step advances the looper 16 ms and calls
        // computeScroll to drive the drawer's drag helper, for at most 100 steps, about 1.6 s.
        for (int i = 0; i < 100 && drawer.isDrawerVisible(GravityCompat.START); i++) { // frames: Robolectric draws none
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Runs the remaining posted tasks so the drawer's open state is settled before it is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer already closed, the second back press goes to the activity and finishes
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
