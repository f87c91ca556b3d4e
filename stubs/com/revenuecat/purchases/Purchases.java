package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for RevenueCat's Purchases. No store is reached: the offerings are the ones this instance holds
 * (none unless set), and a purchase is not completed unless a test's own call to completeNextPurchase asks
 * for it; answers come on the main thread.
 */
public final class Purchases {
    private static Purchases sharedInstance;

    public final PurchasesConfiguration configuration;
    public Offerings offerings = new Offerings(null);
    public String appUserID;
    /** What the last purchase asked for. */
    public PurchaseParams lastPurchase;
    private String[] nextOrder;

    private Purchases(PurchasesConfiguration configuration) {
        this.configuration = configuration;
        this.appUserID = configuration.appUserID != null ? configuration.appUserID : anonymousId();
    }

    public static synchronized Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases(configuration);
        return sharedInstance;
    }

    public static synchronized boolean isConfigured() {
        return sharedInstance != null;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    public void close() {
        synchronized (Purchases.class) {
            if (sharedInstance == this) {
                sharedInstance = null;
            }
        }
    }

    public void logIn(String newAppUserID) {
        appUserID = newAppUserID;
    }

    public void logOut() {
        appUserID = anonymousId();
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        Offerings current = offerings;
        post(() -> callback.onReceived(current));
    }

    /** Test use only: the next purchase completes, for the product it buys, with this order id and token. */
    public void completeNextPurchase(String orderId, String purchaseToken) {
        nextOrder = new String[]{orderId, purchaseToken};
    }

    /** Unpaid unless a test asked otherwise: the purchase is not completed. */
    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        lastPurchase = params;
        String[] order = nextOrder;
        nextOrder = null;
        if (order != null) {
            post(() -> callback.onCompleted(new StoreTransaction(order[0], order[1],
                    Collections.singletonList(params.packageToPurchase.getProduct().getId()))));
            return;
        }
        post(() -> callback.onError(new PurchasesError("The purchase was not completed: no store is available."), false));
    }

    private static String anonymousId() {
        return "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
