/*
 * A callback that the login child calls when purchase or sign-in completes.
 */
package com.brideno.core.purchase_screen;

public interface PurchaseScreenInterface {
    void returnToAppAfterPurchaseComplete();
}
