/*
 * Reads and writes typed flags and strings in one private preferences file named after the app's
 * package name. The class shares its name with Android's SharedPreferences, so the platform type
 * is written out in full. Writes use apply(), which returns before the value reaches disk, and a
 * missing key reads as false, "" or 0.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;

public class SharedPreferences {
    /**
     * Key names are returned from methods, so every accessor of a flag uses the same string.
     */
    private static String CUSTOM_TEARMS_ACCEPTED() {
        return "custom_terms_accepted";
    }

    private static String SHOW_ONBOARDSCREEN_FIRST_TIME() {
        return "show_onboardscreen_first_time";
    }

    public static void setCustomTermAccepted(boolean value) {
        storeBoolean(CUSTOM_TEARMS_ACCEPTED(), value);
    }
    /**
     * Reads false until setCustomTermAccepted(true) has stored a value.
     */
    public static boolean isCustomTermsAccepted() {
        return getBoolean(CUSTOM_TEARMS_ACCEPTED());
    }

    public static void setShowedOnBoardScreenFirstTime(boolean value) {
        storeBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME(), value);
    }
    public static boolean isShowedOnBoardScreenFirstTime() {
        return getBoolean(SHOW_ONBOARDSCREEN_FIRST_TIME());
    }


    /**
     * Setters write through mainActivity, and most getters read through it too; getString reads
     * through context. Each call names the file by its package name.
     */
    private static void storeBoolean(String key, boolean value) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
    private static boolean getBoolean(String key) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }
    public static void storeString(String key, String value) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }
    /**
     * Returns "" for a missing key, so an unset value looks the same as one stored empty.
     */
    public static String getString(String key) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
    private static void storeInt(String key, int value) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }
    private static int getInt(String key) {
        android.content.SharedPreferences sharedPreferences = LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
}
