package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.GoogleProrationMode;

/** Stand-in for RevenueCat's purchase parameters: the package, and for a change the old product and its proration. */
public final class PurchaseParams {
    public final Activity activity;
    public final Package packageToPurchase;
    public final String oldProductId;
    public final GoogleProrationMode prorationMode;

    private PurchaseParams(Builder builder) {
        this.activity = builder.activity;
        this.packageToPurchase = builder.packageToPurchase;
        this.oldProductId = builder.oldProductId;
        this.prorationMode = builder.prorationMode;
    }

    public static final class Builder {
        private final Activity activity;
        private final Package packageToPurchase;
        private String oldProductId;
        private GoogleProrationMode prorationMode;

        public Builder(Activity activity, Package packageToPurchase) {
            this.activity = activity;
            this.packageToPurchase = packageToPurchase;
        }

        public Builder oldProductId(String oldProductId) {
            this.oldProductId = oldProductId;
            return this;
        }

        public Builder googleProrationMode(GoogleProrationMode prorationMode) {
            this.prorationMode = prorationMode;
            return this;
        }

        public PurchaseParams build() {
            return new PurchaseParams(this);
        }
    }
}
