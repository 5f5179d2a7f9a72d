package com.talrator.freegames.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play Billing for the store. Connects when made and tells the listener onReady. SKU details
 * are looked up on demand: getSkuDetails answers what is known and, for an unknown SKU, asks the
 * store once (in-app first, then subscriptions); every answer goes to onSkuDetails.
 * launchPurchase always asks the store for the SKU first (onSkuDetails), then opens the purchase
 * flow. A bought purchase goes to onNewPurchase; the purchases the app then keeps in the inventory
 * are consumed (subscriptions acknowledged) and each goes to onConsume. A flow that ends without a
 * purchase, or fails, ends in onFinished.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    private static final String TAG = "BillingHelper";

    public interface Listener {
        void onReady();

        void onConsume(Purchase purchase);

        void onSkuDetails(List<SkuDetails> skuDetails);

        void onFinished();

        void onNewPurchase(Purchase purchase);
    }

    /** The purchases the app keeps, waiting to be consumed or acknowledged, by purchase token. */
    public static class Inventory {
        /**
         * Keyed by token: adding the same purchase twice keeps one entry, and consumption follows
         * insertion order.
         */
        private final Map<String, Purchase> purchases = new LinkedHashMap<>();

        public void addPurchase(Purchase purchase) {
            purchases.put(purchase.getPurchaseToken(), purchase);
        }
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingClient billingClient;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /** SKUs asked for by getSkuDetails, so each is asked once (again only after a failed ask). */
    private final Set<String> requestedSkus = new HashSet<>();
    private final Inventory inventory = new Inventory();

    public BillingHelper(Activity activity, Context context, final Listener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // onReady fires only on an OK setup. A disconnect is only logged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onReady();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The store's details of sku, or null while they are not known. */
    public SkuDetails getSkuDetails(String sku) {
        SkuDetails details = skuDetails.get(sku);
        // add is true only the first time, so each SKU is asked once. A null SKU is never asked.
        // The first call returns null; the answer arrives later through onSkuDetails.
        if (details == null && sku != null && requestedSkus.add(sku)) {
            querySkuDetails(sku, BillingClient.SkuType.INAPP, false);
        }
        return details;
    }

    public void launchPurchase(String sku) {
        // Skips both the cache and requestedSkus, so every launch asks the store again.
        querySkuDetails(sku, BillingClient.SkuType.INAPP, true);
    }

    /**
     * Asks the store for sku as skuType; an in-app ask that finds nothing asks again as a
     * subscription. The answer is kept and passed to onSkuDetails, then, when launch is set, the
     * purchase flow opens for what was found.
     */
    private void querySkuDetails(final String sku, final String skuType, final boolean launch) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // A failed answer or a null list is treated as an empty list.
                List<SkuDetails> found = ok && list != null ? list : new ArrayList<SkuDetails>();
                // Only an in-app ask retries, as a subscription, so there is at most one fallback.
                // An empty subscription answer ends here with an empty list.
                if (ok && found.isEmpty() && BillingClient.SkuType.INAPP.equals(skuType)) {
                    querySkuDetails(sku, BillingClient.SkuType.SUBS, launch);
                    return;
                }
                if (!ok) {
                    Log.d(TAG, "querySkuDetails " + sku + ": " + billingResult.getDebugMessage());
                    // Dropped so a later getSkuDetails asks again. An OK but empty answer keeps
                    // the SKU marked, so it is not asked again.
                    requestedSkus.remove(sku);
                }
                for (SkuDetails details : found) {
                    skuDetails.put(details.getSku(), details);
                }
                // Runs even for an empty list, so the listener also hears about failures and
                // unknown SKUs.
                listener.onSkuDetails(found);
                if (launch) {
                    if (found.isEmpty()) {
                        listener.onFinished();
                    } else {
                        // The ask named a single SKU, so the first entry is that SKU.
                        launchBillingFlow(found.get(0));
                    }
                }
            }
        });
    }

    private void launchBillingFlow(SkuDetails details) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // On OK the outcome arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "launchBillingFlow: " + result.getDebugMessage());
            listener.onFinished();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancel is a non-OK code too, so it ends here in onFinished.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            listener.onFinished();
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet; the store reports it again once it is.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                listener.onNewPurchase(purchase);
            }
        }
        // Runs after every onNewPurchase call, so purchases the listener adds to the inventory
        // there are consumed in this same pass.
        consumeInventory();
    }

    /** Consumes (subscriptions: acknowledges) each purchase the app kept, then drops it. */
    private void consumeInventory() {
        List<Purchase> kept = new ArrayList<>(inventory.purchases.values());
        // Cleared before the async calls, so a purchase whose consume fails is not tried again
        // unless it is added again.
        inventory.purchases.clear();
        // With nothing kept, onFinished fires once here. Otherwise it fires once per purchase in
        // onPurchaseDone: three kept purchases give three onFinished calls.
        if (kept.isEmpty()) {
            listener.onFinished();
        }
        for (final Purchase purchase : kept) {
            SkuDetails details = skuDetails.get(purchase.getSku());
            // A SKU with no known details is consumed as in-app.
            if (details != null && BillingClient.SkuType.SUBS.equals(details.getType())) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        onPurchaseDone(purchase, billingResult);
                    }
                });
            } else {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        onPurchaseDone(purchase, billingResult);
                    }
                });
            }
        }
    }

    private void onPurchaseDone(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onConsume(purchase);
        } else {
            Log.d(TAG, "consume " + purchase.getSku() + ": " + billingResult.getDebugMessage());
        }
        // Called whatever the result, after onConsume when it succeeded.
        listener.onFinished();
    }
}
