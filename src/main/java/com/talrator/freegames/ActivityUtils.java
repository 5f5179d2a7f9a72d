/*
 * Keeps one app-wide billing helper plus the activity, context and completion listener it needs,
 * and sends purchases to the server. Cash purchases go through the billing helper, and gold
 * purchases post straight to the server. When the billing helper reports a consumed purchase whose
 * order id starts with "GPA", it is posted to the server as a subscription or as an in-app item.
 * Each server reply is a UserInfo that is saved, pushed to the game-gold manager, and ends with
 * the stored CompleteListener. init must run first, because the helper and every request use the
 * saved activity and context.
 */
package com.talrator.freegames;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talrator.freegames.billing.BillingHelper;
import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.model.StoreItem;
import com.talrator.freegames.model.UserInfo;

import app.network.request.CachedRequest;
import app.network.request.Predicate;

import java.net.URI;
import java.util.List;

public class ActivityUtils {
    private static String TAG="ProductHelper";
    private static BillingHelper billingHelper;
    /**
     * Only one listener is kept: each buy call replaces it, and the billing helper's onReady and
     * onSkuDetails also call the latest one.
     */
    private static CompleteListener listener;
    private static Activity activity;
    private static Context context;

    /**
     * The listener is stored before the purchase flow starts, so the helper's later callbacks
     * reach this caller.
     */
    public static void buyWithCash(StoreItem product, CompleteListener listener) {
        ActivityUtils.listener = listener;
        // A reduced product is bought under its own reduced SKU, not the normal one.
        if(product.isReduced()){
            Log.d(TAG, "buyWithCash: "+product.getSkuReduced());
            getBillingHelper().launchPurchase(product.getSkuReduced());
        }
        else {
            Log.d(TAG, "buyWithCash: "+product.getSku());
            getBillingHelper().launchPurchase(product.getSku());
        }
    }

    /**
     * Posts a gold purchase to buyProductUrl with buy_type "gg"; the saved reply user carries the
     * new balance.
     */
    public static void buyWithGameGold(StoreItem product, CompleteListener listener) {
        // Without enough gold the method returns before storing the listener, so that caller is
        // never called back.
        if(!AppHelper.getMainActivity().getNumberWarsManager().hasEnoughGold(product.getGold())){
            return;
        }

        ActivityUtils.listener=listener;
        // context is null until init has run.
        CachedRequest request=new CachedRequest(context, TAG);

        request.withConverter(UserInfo.class, new Predicate<UserInfo>() {
            @Override
            public boolean test(UserInfo data) {
                AppHelper.saveUser(context, data);
                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                onFinish();
                return false;
            }
        });

        request.addParam("product_id", product.getId());
        request.addParam("buy_type", "gg");
        request.loadPost(ApiUrls.buyProductUrl);
    }

    static void onFinish() {
        notifyListener();
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Builds the helper on first use from the saved activity and context, so a call before init
     * gives it nulls; reset clears it so the next call builds a new one.
     */
    public static BillingHelper getBillingHelper() {
        if(billingHelper==null){
            billingHelper=new BillingHelper(getActivity(), getContext(), new BillingHelper.Listener() {
                @Override
                public void onReady() {
                    onFinish();
                }

                @Override
                public void onConsume(Purchase purchase) {
                    Log.d(TAG, "onConsume: "+ActivityUtils.isSubscription(purchase.getSku()));

                    // Only purchases whose getOrderId() starts with "GPA" are reported to the server;
                    // others are not reported.
                    if(purchase.getOrderId().startsWith("GPA")){
                        // A SKU whose details have not loaded counts as not a subscription and is
                        // sent through sendInApp.
                        if (ActivityUtils.isSubscription(purchase.getSku()))
                            sendSubs(purchase);
                        else
                            sendInApp(purchase);
                    }
                }

                @Override
                public void onSkuDetails(List<SkuDetails> skuDetails) {
                    onFinish();
                }

                @Override
                public void onFinished() {
                    Log.d(TAG, "onFinished: ");
                }

                @Override
                public void onNewPurchase(Purchase purchase) {
                    Log.d(TAG, "newPurchase: "+purchase.getSku()+" "+purchase.isAutoRenewing());

                    purchase.getOrderId().startsWith("GPA");
                    // New purchases are only added to the inventory here; reporting to the server
                    // happens in onConsume.
                    getBillingHelper().getInventory().addPurchase(purchase);
                }
            });
        }
        return billingHelper;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the store's formatted price, or null while the SKU details are not loaded.
     */
    public static String getProductPrice(String productId) {
        if(getBillingHelper().getSkuDetails(productId)!=null){
            return getBillingHelper().getSkuDetails(productId).getPrice();
        }

        return null;
    }

    /**
     * The application context is kept for network requests, and the helper is built now so SKU
     * details can load early.
     */
    public static void init(Activity activity) {
        ActivityUtils.activity=activity;
        ActivityUtils.context=activity.getApplicationContext();

        getBillingHelper();
    }

    /**
     * An absolute URL comes back unchanged, a relative one is resolved against ApiUrls.apiRoot,
     * and null stays null.
     */
    public static String resolveUrl(String url) {
        // URI.create throws IllegalArgumentException on a string that is not a valid URI.
        if (url == null || URI.create(url).isAbsolute()) {
            return url;
        }
        return URI.create(ApiUrls.apiRoot).resolve(url).toString();
    }

    /**
     * True only when details for the SKU are loaded and their type is SUBS.
     */
    public static boolean isSubscription(String productId) {
        if(getBillingHelper().getSkuDetails(productId)!=null){
            return getBillingHelper().getSkuDetails(productId).getType().equals(BillingClient.SkuType.SUBS);
        }

        return false;
    }

    private static void notifyListener() {
        if(listener!=null){
            listener.onFinished();
        }
    }

    /**
     * Reports a one-time cash purchase to buyProductUrl; is_subs comes from the purchase's
     * auto-renew flag, not from the SKU type.
     */
    private static void sendInApp(Purchase purchase) {
        Log.d(TAG, "sendInApp: "+purchase.getSku());
        SkuDetails skuDetails=getBillingHelper().getSkuDetails(purchase.getSku());

        CachedRequest request=new CachedRequest(context, TAG);

        request.withConverter(UserInfo.class, new Predicate<UserInfo>() {
            @Override
            public boolean test(UserInfo data) {
                AppHelper.saveUser(context, data);
                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                onFinish();
                return false;
            }
        });

        request.addParam("buy_type", "cash");
        request.addParam("sku", purchase.getSku());
        request.addParam("is_subs", purchase.isAutoRenewing()?1:0);
        request.addParam("order_id", purchase.getOrderId());
        request.addParam("full_json", purchase.getOriginalJson());
        // The price keeps only digits and commas, then turns the comma into a dot; for example
        // "1,99 €" becomes "1.99". Unknown details send "0".
        request.addParam("price", skuDetails!=null?skuDetails.getPrice().replaceAll("[^0-9,]", "").replaceAll(",","."):"0");
        // For example "EUR" is sent as "eur"; unknown details send "?".
        request.addParam("currency", skuDetails!=null?skuDetails.getPriceCurrencyCode().toLowerCase():"?");
        request.loadPost(ApiUrls.buyProductUrl);
    }

    /**
     * Same fields as sendInApp, but without buy_type and posted to setSubsUrl.
     */
    private static void sendSubs(Purchase purchase) {
        Log.d(TAG, "sendSubs: "+purchase.getSku());

        SkuDetails skuDetails=getBillingHelper().getSkuDetails(purchase.getSku());

        CachedRequest request=new CachedRequest(context, TAG);

        request.withConverter(UserInfo.class, new Predicate<UserInfo>() {
            @Override
            public boolean test(UserInfo data) {
                AppHelper.saveUser(context, data);
                AppHelper.getMainActivity().getNumberWarsManager().notifyListener();
                onFinish();
                return false;
            }
        });

        request.addParam("sku", purchase.getSku());
        request.addParam("is_subs", purchase.isAutoRenewing()?1:0);
        request.addParam("order_id", purchase.getOrderId());
        request.addParam("full_json", purchase.getOriginalJson());
        request.addParam("price", skuDetails!=null?skuDetails.getPrice().replaceAll("[^0-9,]", "").replaceAll(",","."):"0");
        request.addParam("currency", skuDetails!=null?skuDetails.getPriceCurrencyCode().toLowerCase():"?");
        request.loadPost(ApiUrls.setSubsUrl);
    }

    /**
     * Only the helper is dropped; activity, context and listener stay as they were.
     */
    public static void reset() {
        billingHelper=null;

    }

    public interface CompleteListener {
        void onFinished();
    }
}
