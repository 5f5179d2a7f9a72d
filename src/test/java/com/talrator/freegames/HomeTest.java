/*
 * Checks the home screen, MainFragment. home reopens it from the drawer so it is rebuilt with the
 * config and user known, then returns its view. The tests cover config flags hiding their buttons,
 * the admin button shown only to the admin account, the referral card, the offer wall toast before
 * its data has loaded, and the social link sheet that opens a URL, records a flag in Analytics and
 * hides its card.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.talrator.freegames.fragments.InfoBottomSheet;
import com.talrator.freegames.fragments.MainFragment;
import com.talrator.freegames.fragments.ReferralFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the home screen (MainFragment). */
public class HomeTest extends AppTestBase {

    /** Opens home again from the drawer, now that the config and the user are known; its view. */
    private static View home(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.anasayfa, 0);
        // shown idles the looper, so the drawer's fragment transaction is committed before the
        // view is read.
        return shown(activity).getView();
    }

    private static boolean visible(View home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void configFlagsOffHideTheirButtons() {
        for (String flag : new String[]{"btn_store", "btn_wheel", "btn_app", "btn_tips"}) {
            // Flags are set on the server config before startAs, so the app receives them with its
            // config; btn_store, btn_wheel, btn_app and btn_tips should hide btn_store,
            // btn_carkifelek, btn_altinkazan and btn_offerwall2 in turn.
            server.config().addProperty(flag, false);
        }
        View home = home(startAs("ada@example.com"));
        assertTrue(!visible(home, R.id.btn_store) && !visible(home, R.id.btn_carkifelek)
                && !visible(home, R.id.btn_altinkazan) && !visible(home, R.id.btn_offerwall2));
        assertTrue("machine flag still on", visible(home, R.id.btn_gg_machine));
        assertTrue("guess and survey stay hidden", !visible(home, R.id.btn_tahmin) && !visible(home, R.id.survey_card));
    }

    @Test
    public void adminButtonOnlyForAuth99() {
        // Each startAs launches a new activity: the first account's home shows btn_admin, the
        // second's hides it.
        assertTrue(visible(home(startAs("bora@example.com")), R.id.btn_admin));
        assertTrue(!visible(home(startAs("ada@example.com")), R.id.btn_admin));
    }

    @Test
    public void referralCardOpensReferral() {
        MainActivity activity = startAs("ada@example.com");
        home(activity).findViewById(R.id.btn_ref).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof ReferralFragment));
    }

    @Test
    public void adGateWallNotLoadedGivesWaitToast() {
        MainActivity activity = startAs("ada@example.com");
        // The first home was made before registration: no user id, so the wall never loaded.
        shown(activity).getView().findViewById(R.id.btn_offerwall2).performClick();
        // The toast is read straight after the click with no wait, so it is shown without any
        // asynchronous step.
        assertEquals(activity.getString(R.string.offer_wall_wait), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        View home = home(activity); // made with the user: its wall loads
        // One looper pass lets the new home's wall load, so the later click raises no toast.
        waitFor(() -> true);
        home.findViewById(R.id.btn_offerwall2).performClick();
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramActionOpensLinkAndHidesCard() {
        MainActivity activity = startAs("ada@example.com");
        View home = home(activity);
        MainFragment fragment = (MainFragment) shown(activity);
        home.findViewById(R.id.menu_instagram).performClick();
        waitFor(() -> true);
        // The sheet is looked up by the "InfoFragment" tag in the home fragment's child manager,
        // not the activity's.
        InfoBottomSheet sheet = (InfoBottomSheet) fragment.getChildFragmentManager().findFragmentByTag("InfoFragment");
        sheet.getView().findViewById(R.id.okay).performClick();
        waitFor(() -> true);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Confirming opens the configured link, stores "insta" as true, hides the card and removes
        // the sheet.
        assertEquals("https://instagram.com/example", opened.getDataString());
        assertTrue(new Analytics(activity).getBoolean("insta"));
        assertTrue(!visible(home, R.id.menu_instagram));
        assertNull("sheet closed", fragment.getChildFragmentManager().findFragmentByTag("InfoFragment"));
    }
}
