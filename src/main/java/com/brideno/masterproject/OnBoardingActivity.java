/*
 * A static flag for whether an email matched; nothing in this class sets it.
 */
package com.brideno.masterproject;

public class OnBoardingActivity {
    public static boolean isEmailMatch = false;
}
