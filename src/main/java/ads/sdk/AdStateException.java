/*
 * Unchecked IllegalStateException subtype built from a reason message and an underlying cause.
 */
package ads.sdk;

public final class AdStateException extends IllegalStateException {

    public AdStateException(String reason, Throwable tx) {
        super(reason, tx);
    }
}
