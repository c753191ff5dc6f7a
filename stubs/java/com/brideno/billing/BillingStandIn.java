/*
 * The stand-in for the app's store billing (Google Play billing), which cannot be had here.
 * Every purchase answers unpaid; only a test's own call to setPaidForTest changes that.
 */
package com.brideno.billing;

public class BillingStandIn {
    private static boolean paid = false;

    /**
     * Whether the product was paid for.
     */
    public static boolean purchase(String productId) {
        return paid;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
