/*
 * Decides, for a video tapped from search, whether to start a purchase or show a "no products"
 * alert. showPurchaseScreenVideo first may force sign-up, then routes by preview availability and
 * video type; purchaseButtonClicked closes an already open purchase screen or checks the product
 * id and hands theme colors to Utilities.purchaseVideo.
 */
package com.brideno.helper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

public class ShowPurchaseScreenOnTopForSearchPageHandler {
    public static void showPurchaseScreenVideo(Video video) {
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            if (!Utilities.userIsSignedIn()) {
                // A purchased video seen while signed out forces sign-up for the matching source;
                // execution still continues below.
                if (video.isPurchased()) {
                    Utilities.forceUseSignUpBeforeWatchVideo();
                }
            }
        }


        // A preview (own flag or non-empty preview URL) always goes to purchase; without one, only
        // "post" videos get the alert and every other type still goes to purchase.
        if (video.hasPreviewVideo() || !video.getPivotsharePreviewVideoUrl().isEmpty()) {
            purchaseButtonClicked(video);
        } else {
            if (video.getType().equals("post")) {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle).setMessage("Sorry, there are no products for this video").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else {
                purchaseButtonClicked(video);
            }
        }
    }

    private static void purchaseButtonClicked(Video video) {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());

        //check if purchase fragment is already loaded...
        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();

            return;
        }

        // Outside the matching source, an empty product id always alerts; the literal two-quote
        // string "\"\"" also alerts unless appBasicInfo's DataSource equals the one exempted name.
        if (!LVATabUtilities.getDataSource().equals("Pivotshare") && (TextUtils.isEmpty(video.getProductId()) || (video.getProductId().equals("\"\"") && !LVATabUtilities.appBasicInfo.get("DataSource").equals("Kajabi")))) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle).setMessage("Sorry, there are no products for this video").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();

        } else {
            // ColorScheme defaults to "Light"; only the exact value "Dark" switches to the #141414
            // background with white text, and any other value keeps white with black.
            String colorScheme="Light";
            if ( LVATabUtilities.appProperties.get("ColorScheme")!=null) {
                colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
            }
            int bkgColor=Color.WHITE; //white for light theme
            int textColor=Color.BLACK;//black for light theme
            if ( colorScheme.equals("Dark")) {
                bkgColor=Color.parseColor("#141414");
                textColor=Color.WHITE;
            }
            // Highlight, white, background and text colors are passed in that order, with a
            // trailing 0.
            Utilities.purchaseVideo(video.getVideoId(), video, Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE, bkgColor, textColor, 0);

        }

    }
}
