/*
 * Launches MainActivity signed in with the name and email given as system properties, falling back
 * to defaults when they are absent, and prints what the start screen shows. A Play Store referrer
 * is installed first only when -Dreferrer is set. Two waits let startup settle: the first until
 * the activity has its number wars manager and AppHelper.serverInfo is set, the second until the
 * activity is not finishing and a fragment is shown. The test asserts nothing; its results are the
 * printed lines.
 */
package com.talrator.freegames;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/**
 * The start (see README): signs in with -Dname and -Demail (the Play Store hands on -Dreferrer), runs the app against the game server
 * stand-in until the config and the registration have answered, and prints what the screen shows.
 */
public class Start extends AppTestBase {
    @Test
    public void start() {
        // The referrer has to be installed before launch, because launch starts the activity that
        // reads it.
        if (System.getProperty("referrer") != null) PlayStoreReferrer.install(System.getProperty("referrer"));
        MainActivity activity = launch(System.getProperty("name", "Ada Player"),
                System.getProperty("email", "ada@example.com"), new Intent()).get();
        waitFor(() -> activity.getNumberWarsManager() != null && AppHelper.serverInfo != null);
        // The second wait makes sure a fragment is present before its view is walked further down.
        waitFor(() -> false == activity.isFinishing() && shown(activity) != null);
        System.out.println("gold: " + text(activity.findViewById(R.id.toolbar_gold))
                + "  tip: " + text(activity.findViewById(R.id.toolbar_tip)));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("drawer: " + text(header.findViewById(R.id.profile_name)) + " <"
                + text(header.findViewById(R.id.profile_email)) + ">");
        StringBuilder buttons = new StringBuilder();
        list(shown(activity).getView(), buttons);
        System.out.println("home: " + buttons);
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing; the cast assumes each id
     * given names a TextView.
     */
    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    /**
     * Walks the tree depth first and stops at hidden views, since isShown is false for every child
     * of a hidden parent. A view with an id that is clickable or a TextView adds its entry name,
     * plus "(text)" for a TextView, then a space. For example, a TextView with id title showing Hi
     * adds "title(Hi) ".
     */
    private static void list(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view.getId() != View.NO_ID && (view.isClickable() || view instanceof TextView)) {
            out.append(view.getResources().getResourceEntryName(view.getId()))
                    .append(view instanceof TextView ? "(" + ((TextView) view).getText() + ")" : "").append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
