/*
 * Signs the user out by resetting login flags and stored customer identity, clearing unlocked
 * products and purchase records, locking videos and clearing DataProvider. It then resets the
 * terms and onboarding flags, shows the login fragments in the main tab and, for a cache-backed
 * BrowseRepository, empties the cache and deletes downloaded videos.
 */
package com.brideno.helper;

import android.content.Context;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

public class SignOutHandler {

    public static void signOut() {
        LoginScreen.isEmailLoggedIn = false;
        OnBoardingActivity.isEmailMatch = false;
        // Customer id and email are blanked with empty strings rather than removed.
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerID", "").apply();
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerEmail", "").apply();
        Utilities.saveCustomerEmail("");
        Utilities.saveExternalCustomerID("");


        //Clean Shared Preference Data
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            LVATabUtilities.clearUnlockProductsForPivotshare();
        } else {
            LVATabUtilities.clearUnlockProducts();
        }

        // Purchase history keys are removed outright, while CustomerName is blanked with an empty
        // string.
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("PurchasesAlreadyMade").apply();
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("AlreadyMadeAPurchase").apply();
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().remove("DateInAppPurchasesLastUpdated").apply();
        LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerName", "").apply();

        Utilities.sendActionLockVideos();

        DataProvider.clearData();

        //Clean accept terms and condition
        SharedPreferences.setCustomTermAccepted(false);
        SharedPreferences.setShowedOnBoardScreenFirstTime(false);

        TabLayoutNavigator.showAllLoginFragmentInsideMainTab();


        // clean up cache
        BrowseRepository browseRepository = BrowseRepository.getInstance();
        // Downloads are deleted only when the repository is the caching one; with any other
        // repository they remain on the device.
        if (browseRepository instanceof CacheBrowseRepository) {
            ((CacheBrowseRepository)browseRepository).resetCache();
            // getDownloadedVideos is called twice; each returned video is deleted with the
            // application context.
            if (com.brideno.core.Utilities.getDownloadedVideos().length != 0) {
                Video[] videos = com.brideno.core.Utilities.getDownloadedVideos();
                for (com.brideno.core.Video video : videos) {
                    video.deleteVideo(LVATabUtilities.context);
                }
            }
        }
    }
}
