package com.revenuecat.purchases;

import android.content.Context;

/** Stand-in for RevenueCat's configuration. */
public final class PurchasesConfiguration {
    public final Context context;
    public final String apiKey;
    public final String appUserID;

    private PurchasesConfiguration(Builder builder) {
        this.context = builder.context;
        this.apiKey = builder.apiKey;
        this.appUserID = builder.appUserID;
    }

    public static final class Builder {
        private final Context context;
        private final String apiKey;
        private String appUserID;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public Builder appUserID(String appUserID) {
            this.appUserID = appUserID;
            return this;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(this);
        }
    }
}
