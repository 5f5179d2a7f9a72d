/*
 * Static holder shared across screens, so every method and field here works on one process-wide
 * copy. The user is mirrored between memory and an Analytics store as JSON under one key: saveUser
 * writes both, loadUser reads the store only while memory is empty, and updateGold touches memory
 * alone. The three list loaders go through one generic load that gives a CachedRequest the
 * caller's listener and a converter, and each converter writes the parsed result into its public
 * field. getMainActivity and getAppContext stay null until setMainActivity has run.
 */
package com.talrator.freegames;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.AppConfig;
import com.talrator.freegames.model.AppOfferList;
import com.talrator.freegames.model.RefUserList;
import com.talrator.freegames.model.TopUserList;
import com.talrator.freegames.model.UserInfo;

import app.network.request.CachedRequest;
import app.network.request.ConfigurableRequest;
import app.network.request.Predicate;
import app.network.request.Tracker;

/**
 * App-wide state: the signed-in user, the running MainActivity, the server config and the loaded
 * lists, with the small helpers the screens share.
 */
public class AppHelper {

    /**
     * One Gson instance, used both to write the stored user JSON and to parse it back.
     */
    private static final Gson gson = new Gson();
    /**
     * The one signed-in user; loadUser and getUser hand out this same object.
     */
    private static UserInfo user;
    /**
     * Set only by setMainActivity; null before then.
     */
    private static MainActivity mainActivity;
    /**
     * The activity's application context, which outlives any single screen.
     */
    private static Context appContext;
    /**
     * Key of the user JSON in the default Analytics store; saveUser and loadUser must use the same
     * one.
     */
    private static final String userKey = "user";
    /**
     * Compared with tracker event types ignoring case, and also the name under which the value is
     * put back.
     */
    private static final String sessionHeader = "token";

    /**
     * Not assigned in this class; public and mutable, so any screen can read or replace it.
     */
    public static AppConfig serverInfo;
    /**
     * Written by the converter passed in loadAppOffers; null until that converter has run.
     */
    public static AppOfferList appOffers;
    public static TopUserList topUsers;
    public static RefUserList topReferrers;

    public static Gson getGson() {
        return gson;
    }

    /**
     * Keeps the user in memory and stores it as JSON in the app's store.
     */
    public static void saveUser(Context context, UserInfo userInfo) {
        // Memory is set first, so getUser already returns the new user even if writing the store
        // throws.
        user = userInfo;
        new Analytics(context).putString(userKey, getGson().toJson(userInfo));
    }

    /**
     * The user in memory; if none, the stored one, which then stays in memory. Null when none was
     * saved.
     */
    public static UserInfo loadUser(Context context) {
        // Once a user is in memory, later calls return it without reading the store again.
        if (user == null) {
            String json = new Analytics(context).getString(userKey);
            // With nothing stored the result is null, and the next call tries the store again.
            if (json != null) {
                user = getGson().fromJson(json, UserInfo.class);
            }
        }
        return user;
    }

    /**
     * Never reads the store: null until saveUser or a loadUser that found stored JSON has run.
     */
    public static UserInfo getUser() {
        return user;
    }

    /**
     * Keeps the session header the server answers with, so that every later request sends it back.
     */
    public static void registerHeaderListener(Context context) {
        Tracker.setCallback(new Tracker.TrackerListener() {
            @Override
            public void onEvent(String type, String content) {
                // A header reported as Token or TOKEN still matches; every other event type is
                // ignored.
                if (sessionHeader.equalsIgnoreCase(type)) {
                    // Stored under the lowercase name, whatever case the event used.
                    Tracker.putValue(sessionHeader, content);
                }
            }
        });
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
        // Keeping the application context lets code with no activity at hand still reach a
        // Context.
        appContext = activity.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * saveFlag only ever writes true, so through this class a flag turns true once and is never
     * cleared.
     */
    public static boolean getFlag(Context context, String key) {
        return new Analytics(context).getBoolean(key);
    }

    public static void saveFlag(Context context, String key) {
        new Analytics(context).putBoolean(key, true);
    }

    /**
     * Read from system settings on each call; nothing is cached here.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when any network of the device runs over a VPN.
     */
    public static boolean isVpnConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks covers every network the system knows, not only the default one, so a VPN
        // that is not the active route still counts.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            // Capabilities are null for a network that went away between listing and lookup; such
            // a network is skipped.
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    public static void openInstagram(Context context) {
        openLink(context, "com.instagram.android", "https://instagram.com/example");
    }

    public static void openDiscord(Context context) {
        openLink(context, "com.discord", "https://discord.gg/example");
    }

    private static void openLink(Context context, String appPackage, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Pinning the package sends the link straight to that app when it is installed.
            intent.setPackage(appPackage);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when the pinned app is missing; this second intent has no
            // package, so the system picks any app that handles the link, such as a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Sets the gold of the user in memory; does nothing without a user.
     */
    public static void updateGold(int gold) {
        // The stored JSON keeps the old gold until saveUser runs again.
        if (user != null) {
            user.setGold(gold);
        }
    }

    public static void loadAppOffers(Context context, ConfigurableRequest.ResultListener listener) {
        // The caller's listener gets the request result; the parsed AppOfferList lands in
        // appOffers.
        load(context, listener, AppOfferList.class, LegacyUrls.appsUrl, list -> { appOffers = list; return false; });
    }

    public static void loadTopUsers(Context context, ConfigurableRequest.ResultListener listener) {
        load(context, listener, TopUserList.class, LegacyUrls.bestGoldUrl, list -> { topUsers = list; return false; });
    }

    public static void loadTopReferrers(Context context, ConfigurableRequest.ResultListener listener) {
        load(context, listener, RefUserList.class, LegacyUrls.topReferrersUrl, list -> { topReferrers = list; return false; });
    }

    private static <T> void load(Context context, ConfigurableRequest.ResultListener listener, Class<T> type, String url,
                                 Predicate<T> converter) {
        // A new CachedRequest per call; listener and converter are attached before load starts the
        // fetch.
        CachedRequest<T> request = new CachedRequest<>(context);
        request.withResultListener(listener);
        request.withConverter(type, converter);
        request.load(url);
    }
}
