/*
 * Shows two fixed light-themed alerts on mainActivity, each with an OK button that does nothing
 * besides the builder's default close on tap.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brideno.core.LVATabUtilities;

public class ShowDialogMessage {
    /**
     * Shown when a search or filter returns nothing.
     */
    public static void showNoSearch() {
        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("No search results").setMessage("Please try a different filter")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * Same text as TimeOutLoadingDialog.show, but always tied to mainActivity.
     */
    public static void showNoVideos() {
        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Sorry, your connection timed out.").setMessage("Please check your internet connection and try again later.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
