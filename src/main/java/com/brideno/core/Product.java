package com.brideno.core;

/**
 * The product that unlocks a video. It is purchased once the signed-in customer's products, or
 * a purchase made in the app, hold its id.
 */
public class Product {
    private String productId;

    public Product(String productId) {
        this.productId = productId;
    }

    public boolean getPurchased() {
        return LVATabUtilities.getUnlockedProducts().contains(productId);
    }
}
