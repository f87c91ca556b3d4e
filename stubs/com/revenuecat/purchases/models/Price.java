package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's price. */
public final class Price {
    private final String formatted;
    private final String currencyCode;

    /**
     * There is no amount in micros here, which RevenueCat's price also holds.
     */
    public Price(String formatted, String currencyCode) {
        this.formatted = formatted;
        this.currencyCode = currencyCode;
    }

    public String getFormatted() {
        return formatted;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
