package com.revenuecat.purchases;

import java.util.List;

/** Stand-in for RevenueCat's offering: its packages. */
public final class Offering {
    private final List<Package> availablePackages;

    public Offering(List<Package> availablePackages) {
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
