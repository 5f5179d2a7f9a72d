package ads.sdk;

public interface AdCallback {

    /**
     * Callback to be invoked when ad is ready to be shown.
     */
    void onAdReady();

    /**
     * Callback to be invoked when ad is failed to show.
     * @param error error code
     */
    void onAdFailed(int error);

    /**
     * Callback to be invoked when ad is closed.
     */
    void onAdClosed();

    /**
     * Callback to be invoked when user has been awarded reward for watching an entire rewarded ad.
     * @param amount bonus awarded to the user (in virtual currency).
     */
    void onAdReward(int amount);

    /**
     * Callback to be invoked when user has clicked on an ad.
     *
     */
    void onAdClicked();

    /**
     * Receives one of the AdController STATE_ values for the OfferWall.
     */
    void onOfferWallStateChanged(int offerWallState);
    /**
     * Receives one of the AdController STATE_ values; the parameter name refers to the
     * interstitial ad.
     */
    void onAdStateChanged(int interstitialAdState);
}
