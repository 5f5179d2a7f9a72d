package ads.sdk;

import android.content.Context;

public abstract class AdController {


    /**
     * Negative codes are terminal-type states outside the 0..6 lifecycle sequence, so they never
     * compare equal to STATE_READY.
     */
    public static final int STATE_DISABLED = -1;
    public static final int STATE_ERROR = -2;

    /**
     * AdController is not initialized.
     */
    public static final int STATE_NEEDS_INITIALIZATION = 0;

    /**
     * AdController is initializing.
     */
    public static final int STATE_INITIALIZING = 1;

    /**
     * Campaign needs to be refreshed.
     */
    public static final int STATE_NEEDS_CAMPAIGN_REFRESH = 2;

    /**
     * States 0 to 6 run in lifecycle order: initialization, campaign refresh, download, then
     * ready.
     */
    public static final int STATE_REFRESHING_CAMPAIGN = 3;

    public static final int STATE_NEEDS_DOWNLOAD = 4;

    public static final int STATE_DOWNLOADING = 5;

    /**
     * The only state in which the ready checks return true; every other value, including the
     * negative ones, means not ready.
     */
    public static final int STATE_READY = 6;

    /**
     * Returns the shared instance supplied by g_2; callers reach the controller through this
     * method rather than by constructing a subclass.
     */
    public static AdController get() {
        return com.adgem.android.internal.g_2.get();
    }

    /**
     * Checks whether the interstitial ad is ready to be shown.
     */
    public boolean isInterstitialAdReady() {
        // Built on the abstract state getter, so subclasses only need to report the state for this
        // check to work.
        return getInterstitialAdState() == STATE_READY;
    }

    /**
     * Checks whether the rewarded ad is ready to be shown.
     */
    public boolean isRewardedAdReady() {
        return getRewardedAdState() == STATE_READY;
    }

    /**
     * Checks whether the OfferWall is ready to be shown.
     */
    public abstract boolean isOfferWallReady();

    /**
     * Returns state of the interstitial ad.
     */
    public abstract int getInterstitialAdState();

    /**
     * Returns state of the rewarded ad.
     */
    public abstract int getRewardedAdState();

    /**
     * Returns state of the OfferWall.
     */
    public abstract int getOfferWallState();

    /**
     * Returns the current error, if any.
     * @return {@link AdError}.
     */
    public abstract AdError getError();

    /**
     * Sets player information.
     * @param playerMetaData player info
     */
    public abstract void setPlayerMetaData(PlayerMetaData playerMetaData);

    /**
     * Register a callback listener.
     * @param listener {@link AdCallback}
     */
    public abstract void registerCallback(AdCallback listener);

    /**
     * Unregister previously registered callback
     * @param listener {@link AdCallback}
     */
    public abstract void unregisterCallback(AdCallback listener);

    /**
     * Register an OfferWall callback listener.
     * @param listener {@link OfferWallCallback}
     */
    public abstract void registerOfferWallCallback(OfferWallCallback listener);

    /**
     * Unregister previously registered callback
     * @param listener {@link OfferWallCallback}
     */
    public abstract void unregisterOfferWallCallback(OfferWallCallback listener);

    /**
     * Shows an instance of the interstitial ad.
     * @param context which is used to launch ads.
     */
    public abstract void showInterstitialAd(Context context);

    /**
     * Shows an instance of the rewarded ad.
     * @param context which is used to launch ad.
     */
    public abstract void showRewardedAd(Context context);

    /**
     * Shows OfferWall
     * @param context which is used to launch ad.
     */
    public abstract void showOfferWall(Context context);
}
