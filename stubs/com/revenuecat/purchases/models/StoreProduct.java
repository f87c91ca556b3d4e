package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's store product. */
public final class StoreProduct {
    private final String id;
    private final String title;
    private final String description;
    private final Price price;

    public StoreProduct(String id, String title, String description, Price price) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
