package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

/** Stand-in for RevenueCat's purchase callback. */
public interface PurchaseCallback {
    /**
     * The transaction comes alone here, while RevenueCat's callback also passes the customer info.
     */
    void onCompleted(StoreTransaction transaction);

    void onError(PurchasesError error, boolean userCancelled);
}
