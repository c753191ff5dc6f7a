/*
 * A static flag for email sign-in state; nothing in this class sets it.
 */
package com.brideno.masterproject;

public class LoginScreen {
    public static boolean isEmailLoggedIn = false;
}
