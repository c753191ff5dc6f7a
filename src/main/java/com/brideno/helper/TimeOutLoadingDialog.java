/*
 * Shows the light-themed "connection timed out" alert on a given context, with an OK button on the
 * negative slot in each variant.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimeOutLoadingDialog {
    /**
     * The caller's listener handles OK, so any retry or navigation after the timeout is up to the
     * caller.
     */
    public static void show(Context mainActivity, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Sorry, your connection timed out.").setMessage("Please check your internet connection and try again later.")
                .setNegativeButton("OK", onClickListener).show();
    }

    /**
     * OK only dismisses the dialog.
     */
    public static void show(Context mainActivity) {
        new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Sorry, your connection timed out.").setMessage("Please check your internet connection and try again later.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Same message without a title, for places where a shorter alert is wanted.
     */
    public static void showWithoutTitle(Context mainActivity) {
        new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("Please check your internet connection and try again later.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
