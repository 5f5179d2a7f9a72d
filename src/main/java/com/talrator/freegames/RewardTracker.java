package com.talrator.freegames;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tracks the app offers the user was shown and reports, once each, those whose package has been
 * installed since. Its state lives in an Analytics store, so a new instance sees what an earlier
 * one tracked.
 */
public class RewardTracker {

    public interface RewardListener {
        void onRewardAvailable(String packet, int coin);
    }

    private static final String KEY_APPS = "tracked_apps";
    private static final String STATE_PENDING = "pending";
    private static final String STATE_DONE = "done";

    private final Context context;
    private final Analytics store;

    public RewardTracker(Context context) {
        this.context = context;
        // Fixed store name, so every RewardTracker reads and writes the same state.
        store = new Analytics(context, "reward_tracker", "reward_tracker", true);
    }

    /**
     * Tracks an offer. An offer whose package is already installed when first tracked is never
     * reported; the coin is updated on every call.
     */
    public void addApp(String packet, int coin) {
        List<String> apps = getApps();
        // A package tracked before keeps its first state; only its coin changes.
        if (!apps.contains(packet)) {
            apps.add(packet);
            // Android package names hold no commas, so the comma-joined list splits back into the
            // same names.
            store.putString(KEY_APPS, TextUtils.join(",", apps));
            // Installed at first tracking means done at once, so it is never reported.
            store.putString("state_" + packet, isInstalled(packet) ? STATE_DONE : STATE_PENDING);
        }
        store.putString("coin_" + packet, String.valueOf(coin));
    }

    /**
     * An offer can still be earned while its package is not installed.
     */
    public boolean isRewardAvailable(String packet) {
        // Ignores the tracked state; an untracked package that is not installed also counts as
        // available.
        return !isInstalled(packet);
    }

    /**
     * Calls the listener for every tracked offer installed since it was tracked, and marks it so
     * that it is not reported again.
     */
    public void notifyAvailableRewards(RewardListener listener) {
        for (String packet : getApps()) {
            if (STATE_PENDING.equals(store.getString("state_" + packet)) && isInstalled(packet)) {
                // Marked done before the listener runs, so each offer is reported at most once.
                store.putString("state_" + packet, STATE_DONE);
                // An offer with no stored coin reports 0.
                listener.onRewardAvailable(packet, store.getInt("coin_" + packet, 0));
            }
        }
    }

    private List<String> getApps() {
        String apps = store.getString(KEY_APPS);
        if (apps == null || apps.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(apps.split(",")));
    }

    private boolean isInstalled(String packet) {
        try {
            // Flags 0 asks only whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packet, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
