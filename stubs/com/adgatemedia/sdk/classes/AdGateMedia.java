// Stand-in for the AdGate Media offer wall SDK: not served by the registries here, and its wall comes from AdGate's servers, which can't be had here.
package com.adgatemedia.sdk.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;

import java.util.HashMap;

/**
 * One instance per process. A wall loads for a wall code and a user id: a blank one fails the load,
 * else it succeeds. The wall has no page to show here, so a shown wall closes at once. Answers reach
 * their listeners on the main looper, as the real SDK's do.
 */
public class AdGateMedia {

    private static AdGateMedia instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdGateMedia() {
    }

    public static synchronized AdGateMedia getInstance() {
        if (instance == null) {
            instance = new AdGateMedia();
        }
        return instance;
    }

    public void loadOfferWall(Context context, String wallCode, String userId, HashMap<String, String> subIds,
                              final OnOfferWallLoadSuccess onSuccess, final OnOfferWallLoadFailed onFailed) {
        final String reason;
        if (wallCode == null || wallCode.trim().isEmpty()) {
            reason = "Missing wall code";
        } else if (userId == null || userId.trim().isEmpty()) {
            reason = "Missing user id";
        } else {
            reason = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    onSuccess.onOfferWallLoadSuccess();
                } else {
                    onFailed.onOfferWallLoadFailed(reason);
                }
            }
        });
    }

    /**
     * Closes at once with no wall shown, unlike the real SDK, which opens the offer wall first.
     */
    public void showOfferWall(Context context, final OnOfferWallClosed onClosed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onClosed.onOfferWallClosed();
            }
        });
    }

    public interface OnOfferWallClosed {
        void onOfferWallClosed();
    }
}
