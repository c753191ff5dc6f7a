package com.brideno.core.purchase_screen;

/**
 * The email sign-in screen, shown in a main tab locked until sign-in or over the whole window.
 */
public class PurchaseScreen3 extends BaseSigninFragment {
}
