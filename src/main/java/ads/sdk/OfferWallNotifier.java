/*
 * Static hooks that accept an offer wall callback, one of them together with an int state.
 */
package ads.sdk;

public final class OfferWallNotifier {

    public static void attachOfferWallCallback(final OfferWallCallback callback) {

    }

    public static void notifyOfferWallState(final OfferWallCallback callback, final int state) {

    }

}
