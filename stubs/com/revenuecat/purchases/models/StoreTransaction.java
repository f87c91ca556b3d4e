package com.revenuecat.purchases.models;

import java.util.List;

/** Stand-in for RevenueCat's completed store transaction. */
public final class StoreTransaction {
    /**
     * Unlike RevenueCat's class, only the order id, token and product ids are kept.
     */
    private final String orderId;
    private final String purchaseToken;
    private final List<String> productIds;

    public StoreTransaction(String orderId, String purchaseToken, List<String> productIds) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productIds = productIds;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
