// Stand-in for Google Play Billing (com.android.billingclient): payments need the Play Store and Google's servers, which can't be had here.
package com.android.billingclient.api;

/** The outcome of a billing call: a BillingClient.BillingResponseCode and a message for logs. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
