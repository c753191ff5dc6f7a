/*
 * Static helpers that screens call to query and act on the shared state in LVATabUtilities:
 * finding downloaded videos or a video by source id, checking load and sign-in state, storing
 * customer details in the app's private preferences, broadcasting lock changes, building search
 * results, and opening the detail, purchase and sign-in screens and alerts. Each helper reaches
 * LVATabUtilities' static context, maps or activity, so those must be set before it runs. Being
 * signed in means only that a non-empty CustomerEmail is stored, and the lock checks in TabItem
 * rely on that.
 */
package com.brideno.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;

import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.purchase_screen.BaseSigninFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utilities {

    private static android.content.SharedPreferences getPreferences() {
        // The preferences file is named after the package, so every helper here reads and writes
        // the same store.
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The videos whose file, named after the video id, is in the app's files folder, by id.
     */
    public static Video[] getDownloadedVideos() {
        List<Video> videos = new ArrayList<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            // A file named after the video id in getFilesDir marks a video as downloaded;
            // Video.deleteVideo removes that same file.
            if (new File(LVATabUtilities.context.getFilesDir(), video.getVideoId()).exists()) {
                videos.add(video);
            }
        }
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video a, Video b) {
                // Compares ids as text, so "10" sorts before "9".
                return a.getVideoId().compareTo(b.getVideoId());
            }
        });
        return videos.toArray(new Video[0]);
    }

    /**
     * "" when no loaded video has this source id.
     */
    public static String getVideoIdFromSourceId(String sourceId) {
        // Returns the first match in map iteration order, so when two videos share a source id the
        // map's order decides which id comes back.
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (video.getSourceId().equals(sourceId)) {
                return video.getVideoId();
            }
        }
        return "";
    }

    public static boolean vidAppVideosAreLoaded(String tabId) {
        Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        // An unknown tab id gives false rather than an error.
        return tab != null && tab.allVideosAreLoaded();
    }

    public static boolean tabIsLockedUntilSignIn(Tab tab) {
        return tab != null && "1".equals(tab.getProperties().get("LockedUntilSignIn"));
    }

    public static boolean userIsSignedIn() {
        // Any stored non-empty email counts as signed in, so saving "" makes this test false.
        return !getCustomerEmail().isEmpty();
    }

    public static String getCustomerEmail() {
        return getPreferences().getString("CustomerEmail", "");
    }

    public static void saveCustomerEmail(String email) {
        // apply writes to disk in the background, but the in-memory preferences hold the value at
        // once, so userIsSignedIn sees it on the next call.
        getPreferences().edit().putString("CustomerEmail", email).apply();
    }

    public static void saveExternalCustomerID(String customerId) {
        getPreferences().edit().putString("ExternalCustomerID", customerId).apply();
    }

    /**
     * Both actions go out as the one broadcast that the lists register for; each list then
     * redraws its locks.
     */
    public static void sendActionUnlockVideos() {
        LVATabUtilities.context.sendBroadcast(new Intent("com.brideno.core.UNLOCKVIDEOS"));
    }

    public static void sendActionLockVideos() {
        LVATabUtilities.context.sendBroadcast(new Intent("com.brideno.core.UNLOCKVIDEOS"));
    }

    public static void detachAndAttachCurrentFragment() {
        LVATabUtilities.detachAndAttachFragment(LVATabUtilities.viewPager.getCurrentItem());
    }

    /**
     * Opens the video's detail screen over the current main tab.
     */
    public static void showDetailsScreen(Video video, Tab tab, Fragment fragment, int tabPosition) {
        VideoDetailScreen2 detailScreen = new VideoDetailScreen2();
        // Only the id is handed over; the screen looks the video up in vidAppVideos when it builds
        // its view.
        detailScreen.setVideoId(video.getVideoId());
        TabLayoutNavigator.add(detailScreen, "DetailsScreen");
    }

    /**
     * Matches the text, ignoring case, against the videos' titles and categories and the tabs'
     * names. The results fill both lists and the "SearchScreen" tab that the results page shows:
     * the tabs first, then the videos, in the round-button rows whose click offers a signed-out
     * user the purchase.
     */
    public static void returnVidAppSearchResult(CharSequence text) {
        // Trimmed and lower-cased, so "  Drama " matches a tab named "Drama Series".
        String query = text.toString().trim().toLowerCase();
        if (query.isEmpty()) {
            // An empty query returns before touching the result lists or the SearchScreen tab.
            return;
        }
        Tab searchTab = new Tab();
        searchTab.tabId = "SearchScreen";
        searchTab.setName("Search");
        searchTab.setTemplateName("Videos (Large Thumbnails)");
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            // An earlier SearchScreen tab is skipped so the results never list themselves.
            if (!tab.getTabId().equals("SearchScreen") && tab.getName().toLowerCase().contains(query)) {
                LVATabUtilities.tabSearchResults.add(tab);
            }
        }
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (video.getTitle().toLowerCase().contains(query) || video.getCategory().toLowerCase().contains(query)) {
                LVATabUtilities.videoSearchResults.add(video);
            }
        }
        for (Tab tab : LVATabUtilities.tabSearchResults) {
            TabItem tabItem = new TabItem();
            tabItem.setTabId("SearchScreen");
            // Only "collection" keeps its type; every other tab type becomes "tab".
            tabItem.setType(tab.getType().equals("collection") ? "collection" : "tab");
            tabItem.setChildId(tab.getTabId());
            searchTab.addTabItem(tabItem);
        }
        for (Video video : LVATabUtilities.videoSearchResults) {
            TabItem tabItem = new TabItem();
            tabItem.setTabId("SearchScreen");
            tabItem.setChildId(video.getVideoId());
            searchTab.addTabItem(tabItem);
        }
        // Replaces any earlier search tab, so the results page reads the latest one from
        // vidAppTabs.
        LVATabUtilities.vidAppTabs.put("SearchScreen", searchTab);
    }

    /**
     * Opens the purchase screen for the video's product, in the given colours.
     */
    public static void purchaseVideo(String videoId, Video video, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX, int position) {
        // Stored in the shared productBeingPurchased before the screen opens;
        // showPurchaseAlertForCollection writes the same field.
        LVATabUtilities.productBeingPurchased = video.getProductId();
        PurchaseFragment purchaseFragment = PurchaseFragment.newInstance(video, buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        FullScreenNavigator.open(purchaseFragment, "PurchaseScreen");
    }

    public static void launchPurchaseFlow(String productId) {
        PurchaseFragment.launchPurchaseFlow(productId);
    }

    public static void forceUseSignUpBeforeWatchVideo() {
        showLoginScreen();
    }

    public static void showLoginScreen() {
        FullScreenNavigator.open(BaseSigninFragment.newInstanceBackToPreviousScreenWhenSuccessApi(), "SignIn");
    }

    public static void showPurchaseSubscriptionAlert() {
        new AlertDialog.Builder(LVATabUtilities.mainActivity).setTitle("This content is locked")
                .setMessage("Please sign in to watch it.")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginScreen();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Offers the collection's product, or the sign-in for a customer who already has it.
     */
    public static void showPurchaseAlertForCollection(final Tab tab) {
        new AlertDialog.Builder(LVATabUtilities.mainActivity).setTitle(tab.getName() + " is locked")
                .setMessage("Purchase it, or sign in if you already have it.")
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read from the tab's properties when the button is pressed, not when the
                        // alert is built; a tab without ProductId passes null to the purchase
                        // flow.
                        LVATabUtilities.productBeingPurchased = tab.getProperties().get("ProductId");
                        launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                    }
                })
                .setNeutralButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginScreen();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    public static String getCollectionsScreenCollectionsLabel() {
        String label = LVATabUtilities.getAppProperty("CollectionsScreenCollectionsLabel");
        // App properties may leave the label out, and null falls back to the built-in text.
        return label != null ? label : "Collections";
    }

    public static String getCollectionsScreenAboutLabel() {
        String label = LVATabUtilities.getAppProperty("CollectionsScreenAboutLabel");
        return label != null ? label : "About";
    }
}
