/*
 * Static factories that build an AdError from a message and an optional cause; create passes a
 * null cause.
 */
package ads.sdk;

public final class AdError {

    private AdError(String errorMessage, Throwable tx) {
    }

    public static AdError create(String errorMessage) {
        return createWithCause(errorMessage, null);
    }

    public static AdError createWithCause(String errorMessage, Throwable tx) {
        return new AdError(errorMessage, tx);
    }

}
