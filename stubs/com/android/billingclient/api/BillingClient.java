// Stand-in for Google Play Billing (com.android.billingclient): payments need the Play Store and Google's servers, which can't be had here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of a Play Store that takes no money: it knows no product and every purchase flow ends
 * with USER_CANCELED and no purchase, unless a test sets products or the next purchase through
 * {@link Fake}. Answers reach their listeners on the main looper, as the real client's do.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks; Play Billing throws here when no listener is set or pending
         * purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always connects and never calls onBillingServiceDisconnected, unlike Play Billing, whose
     * connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /** Answers the SKUs of the asked type that the store lists. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = Fake.skuDetails.get(sku);
            if (details != null && details.getType().equals(params.skuType)) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Opens the purchase flow. The flow ends with the purchase a test set for this SKU, which the
     * user then owns, else with USER_CANCELED; either way onPurchasesUpdated hears it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        final Purchase purchase = Fake.nextPurchase;
        if (purchase != null && purchase.getSku().equals(params.skuDetails.getSku())) {
            Fake.nextPurchase = null;
            Fake.owned.put(purchase.getPurchaseToken(), purchase);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No payment here"), null);
                }
            });
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Uses up an owned purchase, so it can be bought again. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        // Works before startConnection too, unlike Play Billing, which then answers
        // SERVICE_DISCONNECTED; acknowledgePurchase likewise.
        final String token = params.purchaseToken;
        final boolean owned = Fake.owned.remove(token) != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), token);
            }
        });
    }

    /** Confirms an owned purchase (a subscription stays owned). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final boolean owned = Fake.owned.containsKey(params.purchaseToken);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
            }
        });
    }

    /**
     * Test hooks: the store's side, which nothing in the app calls. A test sets what the store lists
     * and what the next purchase flow delivers; reset() brings back the store that takes no money.
     */
    public static final class Fake {

        static final Map<String, SkuDetails> skuDetails = new HashMap<>();
        static final Map<String, Purchase> owned = new HashMap<>();
        static Purchase nextPurchase;

        private Fake() {
        }

        /** The products the store lists, each as the store's SkuDetails JSON; replaces the earlier list. */
        public static void setSkuDetails(String... skuDetailsJson) throws JSONException {
            skuDetails.clear();
            for (String json : skuDetailsJson) {
                SkuDetails details = new SkuDetails(json);
                skuDetails.put(details.getSku(), details);
            }
        }

        /** The purchase (the store's Purchase JSON) that the next purchase flow of its SKU delivers. */
        public static void setNextPurchase(String purchaseJson) throws JSONException {
            nextPurchase = new Purchase(purchaseJson, "");
        }

        public static void reset() {
            skuDetails.clear();
            owned.clear();
            nextPurchase = null;
        }
    }
}
