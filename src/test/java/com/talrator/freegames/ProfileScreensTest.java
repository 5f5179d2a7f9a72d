/*
 * Checks the screens opened from the navigation drawer: profile, referral, top lists, purchase
 * history and messages. open taps either a header view or a menu item and returns the fragment's
 * view once shown. row waits for a RecyclerView count and lays it out so a given row is bound, and
 * tapTop clicks row 0 of a top list. Copy actions are checked through the clipboard: the auth-20
 * and admin accounts get copies, while a plain account's taps copy nothing and raise no toast.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talrator.freegames.model.ProductOwnership;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Issue 8: profile, referral, top lists, purchase history and messages, opened from the drawer. */
public class ProfileScreensTest extends AppTestBase {

    private static View open(MainActivity a, int id, boolean header) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Profile and messages sit in the drawer header, the other screens in its menu.
        if (header) nav.getHeaderView(0).findViewById(id).performClick();
        else nav.getMenu().performIdentifierAction(id, 0);
        return shown(a).getView();
    }

    private static View row(View screen, int listId, int count, int position) {
        RecyclerView rv = screen.findViewById(listId);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == count));
        // Measure and layout at a fixed 1000 by 3000 bind the visible rows; without them
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row 0 of a top list with the given row count; answers that row's view. */
    private static View tapTop(View screen, int count) {
        ListView list = screen.findViewById(R.id.topListview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        View r = list.getAdapter().getView(0, null, list);
        // performItemClick with row 0 fires the list's OnItemClickListener, which is where the
        // copy action runs.
        list.performItemClick(r, 0, 0);
        return r;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static CharSequence clip() {
        // Null when nothing has been copied, which copyActionsAreRefusedToPlainUsers relies on.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText();
    }

    @Test
    public void profileShowsOwnedAndUnownedExtras() {
        MainActivity a = startAs("ada@example.com");
        View screen = open(a, R.id.nav_profile, true);
        // Row 0 is an owned extra and row 1 an unowned one, out of three.
        View owned = row(screen, R.id.comp_list, 3, 0), unowned = row(screen, R.id.comp_list, 3, 1);
        // comps is a private field of the profile fragment, read by name through reflection.
        List<ProductOwnership> comps = ReflectionHelpers.getField(shown(a), "comps");
        // The stand-in sends this product's img_url relative; the profile resolves it against apiRoot.
        assertEquals(server.apiRoot() + "img/premium/king.png", comps.get(1).getProduct().getImgUrl());
        assertEquals(AppHelper.getUser().getName(), text(screen, R.id.profile_fullname));
        assertEquals("Wheel Pass", text(owned, R.id.profile_comp_name));
        assertEquals("Ready: 120 GP", text(owned, R.id.profile_comp_total_value));
        // An owned extra shows its ready gold and hides its buy button; the unowned one below
        // shows it.
        assertEquals(View.GONE, owned.findViewById(R.id.buy).getVisibility());
        assertEquals("Referral Boost", text(unowned, R.id.profile_comp_name));
        assertEquals("Subscribe: More from referrals", text(unowned, R.id.buy_price));
        assertEquals(View.VISIBLE, unowned.findViewById(R.id.buy).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.collect).getVisibility());
    }

    @Test
    public void collectingAddsReadyGoldToSavedUser() {
        MainActivity a = startAs("ada@example.com");
        View screen = open(a, R.id.nav_profile, true);
        row(screen, R.id.comp_list, 3, 0);
        screen.findViewById(R.id.collect).performClick();
        // After collecting, the ready amount drops to 0 and the toolbar shows 5000 plus 120, that
        // is 5120.
        assertTrue(waitFor(() -> "Ready: 0 GP".equals(text(row(screen, R.id.comp_list, 3, 0), R.id.profile_comp_total_value))));
        assertTrue(waitFor(() -> "5120".equals(((TextView) a.findViewById(R.id.toolbar_gold)).getText().toString())));
        // Clearing the static user makes loadUser read the stored copy, so 5120 proves the new
        // gold was saved, not just shown.
        ReflectionHelpers.setStaticField(AppHelper.class, "user", null);
        assertEquals(5120, AppHelper.loadUser(a).getGold());
    }

    @Test
    public void referralShowsLinkRewardAndCountAndCopiesLink() {
        MainActivity a = startAs("ada@example.com");
        View screen = open(a, R.id.referans, false);
        // The referral screen loads its count asynchronously.
        assertTrue(waitFor(() -> "Referred users: 3".equals(text(screen, R.id.ref_user_count))));
        assertEquals("https://app.example/?ref=1", text(screen, R.id.ref_link));
        // Only the reward's prefix is checked, leaving the unit after the amount free.
        assertTrue(text(screen, R.id.ref_sub_tittle).startsWith("Earn 50 "));
        screen.findViewById(R.id.ref_link_copy).performClick();
        assertEquals("https://app.example/?ref=1", clip().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topListsShowGoldAndReferrersAndCopyForAuth20() {
        MainActivity a = startAs("cem@example.com");
        // The gold list has six rows; tapping row 0, which shows 5000, copies 1 for this auth-20
        // account.
        View gold = tapTop(open(a, R.id.top_list, false), 6);
        assertEquals("5000", text(gold, R.id.top_altin));
        assertEquals("1", clip().toString());
        View screen = open(a, R.id.ref_list, false);
        View refs = tapTop(screen, 2);
        // The same layout serves referrers, with gp_or_ref relabelled and top_altin holding the
        // referral count.
        assertEquals("Referrals", text(screen, R.id.gp_or_ref));
        assertEquals("3", text(refs, R.id.top_altin));
    }

    @Test
    public void purchaseHistoryShowsBadgesAndCopiesForAuth99() {
        MainActivity a = startAs("bora@example.com");
        View screen = open(a, R.id.purchase_history, false);
        // Row 0 is a GP purchase and row 1 a cash one, each labelled by lastbuy_type.
        View gp = row(screen, R.id.last_buy_lsit, 2, 0), cash = row(screen, R.id.last_buy_lsit, 2, 1);
        assertEquals("Gift Card 10", text(gp, R.id.lastbuy_item));
        assertEquals("GP", text(gp, R.id.lastbuy_type));
        assertEquals("100 Tips", text(cash, R.id.lastbuy_item));
        assertEquals("Cash", text(cash, R.id.lastbuy_type));
        gp.findViewById(R.id.lastbuy_name).performClick();
        // Tapping the buyer's name copies 3 for the admin account.
        assertEquals("3", clip().toString());
    }

    @Test
    public void productMessageHasCopyButtonAndPlainOneDoesNot() {
        MainActivity a = startAs("ada@example.com");
        View screen = open(a, R.id.nav_msg, true);
        View product = row(screen, R.id.list, 2, 0), plain = row(screen, R.id.list, 2, 1);
        assertEquals("Gift Card 10", text(product, R.id.title));
        // Only the year is checked, leaving the rest of the date format free.
        assertTrue(text(product, R.id.time).contains("2023"));
        assertEquals(View.VISIBLE, product.findViewById(R.id.copy).getVisibility());
        assertEquals("Welcome", text(plain, R.id.title));
        assertEquals(View.GONE, plain.findViewById(R.id.copy).getVisibility());
        product.findViewById(R.id.copy).performClick();
        // A product message's copy button copies its code, while a plain message has none.
        assertEquals("GIFT-SEED-0001", clip().toString());
    }

    @Test
    public void copyActionsAreRefusedToPlainUsers() {
        MainActivity a = startAs("ada@example.com");
        tapTop(open(a, R.id.top_list, false), 6);
        tapTop(open(a, R.id.ref_list, false), 2);
        // A plain account taps all three copy targets, the top list, the referral list and a
        // purchase name, before the checks below.
        row(open(a, R.id.purchase_history, false), R.id.last_buy_lsit, 2, 0).findViewById(R.id.lastbuy_name).performClick();
        waitFor(() -> true);
        assertNull(clip());
        // The refusal is silent: no toast of any kind was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
