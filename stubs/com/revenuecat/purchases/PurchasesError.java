package com.revenuecat.purchases;

/** Stand-in for RevenueCat's error. */
public final class PurchasesError {
    private final String message;

    /**
     * Only a message is held here, while RevenueCat's error also carries an error code.
     */
    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
