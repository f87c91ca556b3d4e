package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;

/** Stand-in for RevenueCat's offerings callback. */
public interface ReceiveOfferingsCallback {
    void onReceived(Offerings offerings);
}
