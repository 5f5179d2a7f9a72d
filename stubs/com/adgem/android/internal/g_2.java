// Stand-in for the AdGem ad SDK's controller (what ads.sdk.AdController.get() hands out): its ads and offer wall come from AdGem's servers, which can't be had here.
package com.adgem.android.internal;

import android.content.Context;

import ads.sdk.AdCallback;
import ads.sdk.AdController;
import ads.sdk.AdError;
import ads.sdk.OfferWallCallback;
import ads.sdk.PlayerMetaData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One controller per process. It serves no interstitial or rewarded ad (both STATE_DISABLED). The
 * offer wall is made for a player: it needs initializing until PlayerMetaData with a player id is
 * set, and is ready after that. showOfferWall tells every registered callback the offer wall's
 * state; a ready wall has no page to show here, so it closes at once (onOfferWallClosed), and a wall
 * that is not ready leaves the reason in getError().
 */
public final class g_2 extends AdController {

    private static g_2 instance;

    private final List<AdCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<OfferWallCallback> offerWallCallbacks = new CopyOnWriteArrayList<>();
    private PlayerMetaData playerMetaData;
    private AdError error;

    private g_2() {
    }

    public static synchronized g_2 get() {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    @Override
    public boolean isOfferWallReady() {
        return getOfferWallState() == STATE_READY;
    }

    @Override
    public int getInterstitialAdState() {
        // Always disabled here, unlike the real AdGem controller, which loads interstitial and
        // rewarded ads from its servers.
        return STATE_DISABLED;
    }

    @Override
    public int getRewardedAdState() {
        return STATE_DISABLED;
    }

    @Override
    public int getOfferWallState() {
        PlayerMetaData player = playerMetaData;
        return player != null && player.params.containsKey("playerid") ? STATE_READY : STATE_NEEDS_INITIALIZATION;
    }

    @Override
    public AdError getError() {
        return error;
    }

    @Override
    public void setPlayerMetaData(PlayerMetaData playerMetaData) {
        this.playerMetaData = playerMetaData;
    }

    @Override
    public void registerCallback(AdCallback listener) {
        callbacks.add(listener);
    }

    @Override
    public void unregisterCallback(AdCallback listener) {
        callbacks.remove(listener);
    }

    @Override
    public void registerOfferWallCallback(OfferWallCallback listener) {
        offerWallCallbacks.add(listener);
    }

    @Override
    public void unregisterOfferWallCallback(OfferWallCallback listener) {
        offerWallCallbacks.remove(listener);
    }

    @Override
    public void showInterstitialAd(Context context) {
        reportAdState(getInterstitialAdState());
    }

    @Override
    public void showRewardedAd(Context context) {
        reportAdState(getRewardedAdState());
    }

    @Override
    public void showOfferWall(Context context) {
        int state = getOfferWallState();
        error = state == STATE_READY ? null : AdError.create("The offer wall needs a player id (setPlayerMetaData)");
        for (AdCallback callback : callbacks) {
            callback.onOfferWallStateChanged(state);
        }
        for (OfferWallCallback callback : offerWallCallbacks) {
            callback.onOfferWallStateChanged(state);
            if (state == STATE_READY) {
                // Closes at once with no wall shown; AdGem opens the wall first.
                callback.onOfferWallClosed();
            }
        }
    }

    private void reportAdState(int state) {
        for (AdCallback callback : callbacks) {
            callback.onAdStateChanged(state);
        }
    }
}
