/*
 * Tests the store screen reached from the drawer: tab titles and first rows, redeeming with gold,
 * refusals for too little gold or for stock codes, and cash purchases and subscriptions through
 * the fake BillingClient. openStore picks a drawer item, page switches the ViewPager and waits for
 * that tab's list, and row lays out the RecyclerView so its rows exist and finds one by title.
 * storeWithPrices opens the store twice so that cash prices are present. The billing fake and
 * ActivityUtils keep static state, which is reset before and after each test.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talrator.freegames.fragments.InfoBottomSheet;
import com.talrator.freegames.fragments.StoreListFragment;
import com.talrator.freegames.fragments.StoresFragment;
import com.talrator.freegames.fragments.UserMessageFragment;
import com.talrator.freegames.model.UserInfo;
import com.talrator.freegames.config.LegacyUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Issue 6: the store (drawer "store"), buying with gold and with cash. */
public class StoreTest extends AppTestBase {

    /** Billing state is static: each test starts with the store that takes no money and a new helper. */
    @Before
    @After
    public void resetBilling() {
        BillingClient.Fake.reset();
        ActivityUtils.reset();
        // The static listener is cleared too, so none from an earlier test's activity carries
        // over.
        ReflectionHelpers.setStaticField(ActivityUtils.class, "listener", null);
    }

    private static StoresFragment openStore(MainActivity activity, int drawerItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // The cast fails the test if the drawer item does not show a StoresFragment.
        return (StoresFragment) shown(activity);
    }

    /** The store's tab, once shown and loaded. */
    private static StoreListFragment page(StoresFragment store, int index) {
        ((ViewPager) store.getView().findViewById(R.id.view_pager)).setCurrentItem(index);
        waitFor(() -> true);
        // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages,
        // so this finds the fragment of the chosen tab.
        StoreListFragment page = (StoreListFragment) store.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
        // The tab counts as loaded once its adapter has at least one row.
        waitFor(() -> page.list.getAdapter().getItemCount() > 0);
        return page;
    }

    /**
     * For example, sku("a", "inapp", "1 €") gives {"productId":"a","type":"inapp","price":"1
     * €","price_currency_code":"EUR"}.
     */
    private static String sku(String id, String type, String price) {
        return "{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"" + price + "\",\"price_currency_code\":\"EUR\"}";
    }

    /** The laid-out row whose title starts with title ("" gives the first row). */
    private static View row(RecyclerView list, String title) {
        // A RecyclerView creates child views only when it lays out. The exact 1000 by 20000 size
        // is tall enough to lay out rows well below a phone-sized screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out row whose title starts with the argument; "" matches
            // every title.
            if (text(list.getChildAt(i), R.id.title).startsWith(title)) return list.getChildAt(i);
        }
        // If no row matches, the test fails with the title it was looking for.
        throw new AssertionError("no row " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabLoadsItsType() {
        StoresFragment store = openStore(startAs("ada@example.com"), R.id.magaza_frag);
        TabLayout tabs = store.getView().findViewById(R.id.tabs);
        // titles[i] and first[i] give the tab title and the first row's title for tab index i.
        String[] titles = {"Prizes", "Gold", "Premium", "Extras"}, first = {"Gift Card 10", "Avatar Frame", "Wheel Pass", "100 Tips"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertEquals(first[i], text(row(page(store, i).list, ""), R.id.title));
        }
        // The second tab (index 1) holds five items.
        assertEquals(5, page(store, 1).list.getAdapter().getItemCount());
    }

    @Test
    public void redeemWithEnoughGoldLowersGoldAndOpensMessages() {
        MainActivity activity = startAs("ada@example.com");
        StoreListFragment page = page(openStore(activity, R.id.magaza_frag), 1);
        // The gold button opens an InfoBottomSheet tagged "InfoFragment" in the page's child
        // manager, and its okay button confirms the redeem.
        row(page.list, "Avatar Frame").findViewById(R.id.buy_gg).performClick();
        waitFor(() -> true);
        ((InfoBottomSheet) page.getChildFragmentManager().findFragmentByTag("InfoFragment")).getView().findViewById(R.id.okay).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof UserMessageFragment));
        // The user JSON saved under "user" shows the new gold was persisted: 5000 minus the
        // frame's price of 300 gives 4700, and the toolbar shows the same value.
        UserInfo saved = AppHelper.getGson().fromJson(new Analytics(activity).getString("user"), UserInfo.class);
        assertEquals(4700, saved.getGold());
        assertEquals("4700", text(activity.getWindow().getDecorView(), R.id.toolbar_gold));
    }

    @Test
    public void notEnoughGoldSendsNothing() {
        MainActivity activity = startAs("bora@example.com"); // 300 gold
        row(page(openStore(activity, R.id.magaza_frag), 0).list, "Gift Card 10").findViewById(R.id.buy_gg).performClick();
        waitFor(() -> true);
        // The gold check happens before any request, so the toast appears and buyProduct is never
        // called.
        assertEquals(activity.getString(R.string.insufficient_gold), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/buyProduct").isEmpty());
        // gold spent while the confirm sheet is open: the wait spinner goes again
        StoreListFragment gold = page((StoresFragment) shown(activity), 1);
        row(gold.list, "Avatar Frame").findViewById(R.id.buy_gg).performClick(); // 300
        waitFor(() -> true);
        // Gold is dropped to 0 while the confirm sheet is open, so pressing okay has to check the
        // balance again.
        AppHelper.getUser().setGold(0);
        ((InfoBottomSheet) gold.getChildFragmentManager().findFragmentByTag("InfoFragment")).getView().findViewById(R.id.okay).performClick();
        waitFor(() -> true);
        // The latest dialog, the wait spinner, must already be closed, and still no buyProduct
        // request was sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests("/api/buyProduct").isEmpty());
    }

    @Test
    public void eachStockCodeGivesItsToast() {
        MainActivity activity = startAs("ada@example.com");
        StoreListFragment page = page(openStore(activity, R.id.magaza_frag), 1);
        // Each row title is paired with the toast its stock code must show; stok_alert_2 is
        // formatted with "6".
        String[][] cases = {{"Sold Out Frame", activity.getString(R.string.stok_alert_1)}, {"Blocked Frame", activity.getString(R.string.stok_alert_2, "6")},
                {"Limit Frame", activity.getString(R.string.stok_alert_3)}, {"Empty Frame", activity.getString(R.string.stok_alert)}};
        for (String[] c : cases) {
            row(page.list, c[0]).findViewById(R.id.buy_gg).performClick();
            waitFor(() -> true);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the four clicks opened a confirm sheet or sent a request.
        assertNull("no confirm sheet", page.getChildFragmentManager().findFragmentByTag("InfoFragment"));
        assertTrue(server.requests("/api/buyProduct").isEmpty());
    }

    /** Cash prices show once the billing client has answered the SKUs, i.e. from the second visit. */
    private StoresFragment storeWithPrices(MainActivity activity, int drawerItem, String sku) {
        openStore(activity, drawerItem);
        // The first visit starts the SKU query. Once ActivityUtils has the price, the second visit
        // builds rows that show it.
        waitFor(() -> ActivityUtils.getProductPrice(sku) != null);
        return openStore(activity, drawerItem);
    }

    @Test
    public void cashPurchaseReachesBuyProductAndSubscriptionReachesSetSubs() throws Exception {
        // gift_10_r is the reduced-price variant of gift_10 and premium_ref is a subscription,
        // each with a price in euros.
        BillingClient.Fake.setSkuDetails(sku("gift_10", "inapp", "9,99 €"), sku("gift_10_r", "inapp", "4,99 €"), sku("premium_ref", "subs", "1,99 €"));
        MainActivity activity = startAs("ada@example.com");
        // The billing fake answers the next purchase flow with this purchase of gift_10_r.
        BillingClient.Fake.setNextPurchase("{\"orderId\":\"GPA.11\",\"productId\":\"gift_10_r\",\"purchaseToken\":\"t1\",\"purchaseState\":1}");
        View gift = row(page(storeWithPrices(activity, R.id.magaza_frag, "gift_10_r"), 0).list, "Gift Card 10");
        // The reduced price shown is the one from gift_10_r's details.
        assertEquals("4,99 €", text(gift, R.id.reduced_price));
        gift.findViewById(R.id.buy_cash).performClick();
        assertTrue(waitFor(() -> server.requests("/api/buyProduct").size() == 1));
        Map<String, String> sent = server.requests("/api/buyProduct").get(0);
        // The fields sent are: buy type cash, the SKU bought, the order id from the purchase,
        // is_subs 0, the price 4.99 taken from "4,99 €", and the currency in lowercase.
        assertEquals("cash gift_10_r GPA.11 0 4.99 eur", String.join(" ", sent.get("buy_type"), sent.get("sku"), sent.get("order_id"),
                sent.get("is_subs"), sent.get("price"), sent.get("currency")));

        BillingClient.Fake.setNextPurchase("{\"orderId\":\"GPA.22\",\"productId\":\"premium_ref\",\"purchaseToken\":\"t2\",\"purchaseState\":1,\"autoRenewing\":true}");
        // The subscribe drawer item opens the same store; the row is looked up on tab index 2.
        row(page(storeWithPrices(activity, R.id.subscribe, "premium_ref"), 2).list, "Referral Boost").findViewById(R.id.buy_cash).performClick();
        // The subscription is done once the user holds the extraRefKey extra. It went to setSubs
        // with is_subs 1, and buyProduct still shows only the earlier cash purchase.
        assertTrue(waitFor(() -> AppHelper.getUser().containsExtra(LegacyUrls.extraRefKey)));
        List<Map<String, String>> subs = server.requests("/api/setSubs");
        assertEquals("premium_ref 1", subs.get(0).get("sku") + " " + subs.get(0).get("is_subs"));
        assertEquals(1, server.requests("/api/buyProduct").size());
    }

    @Test
    public void storeLeftAloneBuysNothing() throws Exception {
        BillingClient.Fake.setSkuDetails(sku("gift_10", "inapp", "9,99 €"));
        MainActivity activity = startAs("ada@example.com");
        RecyclerView list = page(storeWithPrices(activity, R.id.magaza_frag, "gift_10"), 0).list;
        // No next purchase is set on the fake, so the purchase flow returns nothing to confirm.
        row(list, "Gift Card 10").findViewById(R.id.buy_cash).performClick();
        // Waits 1.5 s of wall-clock time, giving any stray request time to arrive before asserting
        // that none did.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(server.requests("/api/buyProduct").isEmpty() && server.requests("/api/setSubs").isEmpty());
        assertEquals(View.VISIBLE, ((StoresFragment) shown(activity)).getView().findViewById(R.id.view_pager).getVisibility());
    }
}
