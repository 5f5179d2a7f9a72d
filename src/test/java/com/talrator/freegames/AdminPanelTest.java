/*
 * Drives the admin panel through the UI of a running MainActivity. openAdmin rebuilds home from
 * the drawer, taps its admin button and waits until the admin fragment's own container holds the
 * wanted child screen; find picks id or name search, types the query and waits for the answering
 * toast. The tests check the user card filled from the server's seed data, a 2500 gold grant
 * reaching both the server record and the transactions tab, and that a non-admin account given
 * AdminFragment ends up on StoresFragment.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.talrator.freegames.fragments.AdminFragment;
import com.talrator.freegames.fragments.AdminUsersFragment;
import com.talrator.freegames.fragments.AdminTransactionsFragment;
import com.talrator.freegames.fragments.StoresFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the admin panel, reached as an admin through home's admin button. */
public class AdminPanelTest extends AppTestBase {

    /** Home (opened again from the drawer, now that the user is known), its admin button, then the admin screen. */
    private static View openAdmin(MainActivity a, Class<? extends Fragment> screen) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.anasayfa, 0);
        shown(a).getView().findViewById(R.id.btn_admin).performClick();
        // The admin button appears only for the admin account, so a plain account never gets past
        // this assert.
        assertTrue(shown(a) instanceof AdminFragment);
        return adminScreen(a, screen);
    }

    private static View adminScreen(MainActivity a, Class<? extends Fragment> screen) {
        Fragment[] f = new Fragment[1];
        // The one-element array lets the lambda, which may capture only effectively final locals,
        // keep the last fragment it looked up; waitFor retries until the admin container holds an
        // instance of the wanted class, so f[0] is that fragment once the assert passes.
        assertTrue(waitFor(() -> screen.isInstance(f[0] = a.getSupportFragmentManager().findFragmentById(R.id.content_frame_admin))));
        return f[0].getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Searches by id (or by name) and waits for the answer's toast. */
    private static void find(View screen, String query, boolean byName) {
        // Clicking admin_name or admin_id first selects whether the query is matched as a name or
        // as an id.
        screen.findViewById(byName ? R.id.admin_name : R.id.admin_id).performClick();
        ((EditText) screen.findViewById(R.id.admin_edt_text)).setText(query);
        // Clearing the toasts first means only the toast produced by this search can end the wait,
        // not one left from an earlier search.
        ShadowToast.reset();
        screen.findViewById(R.id.admin_find_user).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    @Test
    public void findingUserFillsCard() {
        MainActivity a = startAs("bora@example.com");
        View screen = openAdmin(a, AdminUsersFragment.class);
        // The expected card values below are the server's seed data for user id 3.
        find(screen, "3", false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_admin).getVisibility());
        assertEquals("3", text(screen, R.id.admin_userID));
        assertEquals("800", text(screen, R.id.admin_userGP));
        assertEquals("dev-cem", text(screen, R.id.admin_uniq_id));
        assertEquals("10", text(screen, R.id.admin_userDiamond));
        assertEquals("0", text(screen, R.id.admin_ref_count));
        find(screen, "Ada Player", true);
        assertEquals("1", text(screen, R.id.admin_userID));
        assertEquals("3", text(screen, R.id.admin_ref_count));
        RecyclerView history = screen.findViewById(R.id.admin_list);
        // The history list fills after the card, so its count is polled instead of asserted at
        // once.
        assertTrue(waitFor(() -> history.getAdapter().getItemCount() == 1)); // ironsrc (type 0) rewards of user 1
        find(screen, "nobody", true);
        // A name matching no user hides the card again.
        assertEquals(View.GONE, screen.findViewById(R.id.card_admin).getVisibility());
    }

    @Test
    public void adding2500RaisesGoldAndShowsInTransactions() {
        MainActivity a = startAs("bora@example.com");
        View screen = openAdmin(a, AdminUsersFragment.class);
        find(screen, "3", false);
        // Only the grant's own confirmation toast may end the following wait.
        ShadowToast.reset();
        screen.findViewById(R.id.admin_2500).performClick();
        assertTrue(waitFor(() -> "2500 GP sent to 3".equals(ShadowToast.getTextOfLatestToast())));
        // 800 seeded gold plus 2500 gives 3300; the record is read while holding the server's
        // monitor, as the other tests here do.
        synchronized (server) {
            assertEquals(3300, server.user("3").gold);
        }
        ((BottomNavigationView) shown(a).getView().findViewById(R.id.navigation_bottom_admin)).setSelectedItemId(R.id.admin_);
        RecyclerView logs = adminScreen(a, AdminTransactionsFragment.class).findViewById(R.id.list_admin);
        // The list must reach two entries; row 0 below is the grant just made.
        assertTrue(waitFor(() -> logs.getAdapter().getItemCount() == 2));
        // RecyclerView binds view holders only after measure and layout, so without this fixed
        // 1000 by 2000 pass findViewHolderForAdapterPosition returns null.
        logs.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        logs.layout(0, 0, 1000, 2000);
        View row = logs.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 shows the acting admin's id 2, the amount and the target user 3.
        assertEquals("2", text(row, R.id.admin_name));
        assertEquals("+2500 GP", text(row, R.id.admin_islem));
        assertEquals("3", text(row, R.id.admin_bilgi));
    }

    @Test
    public void plainUserIsSentAwayFromAdminUsersFragment() {
        MainActivity a = startAs("ada@example.com"); // home shows no admin button to her: she reaches the panel some other way
        // Skips home and opens AdminFragment directly, so the fragment itself has to notice the
        // non-admin and replace itself with StoresFragment.
        a.showFragment(AdminFragment.newInstance());
        assertTrue(waitFor(() -> shown(a) instanceof StoresFragment));
    }
}
