// Stand-in for Google Play Billing (com.android.billingclient): payments need the Play Store and Google's servers, which can't be had here.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
