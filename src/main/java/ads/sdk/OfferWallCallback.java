package ads.sdk;

public interface OfferWallCallback {


    /**
     * Callback to be invoked when offer wall is closed.
     */
    void onOfferWallClosed();
    /**
     * Callback to be invoked when user has been awarded reward for completing an offer.
     * @param amount bonus awarded to the user (in virtual currency).
     */
    void onOfferWallReward(int amount);

    /**
     * Receives one of the AdController STATE_ values.
     */
    void onOfferWallStateChanged(int offerWallState);





}
