package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's proration mode for a subscription change. */
public enum GoogleProrationMode {
    IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
    DEFERRED
}
