/*
 * Drives search through the toolbar: search() taps the icon, enters text, fires the keyboard
 * Search action and idles, and the tests then look up the results page or the purchase screen by
 * fragment tag. One test calls the matcher Utilities.returnVidAppSearchResult directly and reads
 * the two static result lists it fills. Purchases from search go through
 * ShowPurchaseScreenOnTopForSearchPageHandler, and one test switches BillingStandIn to paid and
 * resets it in finally. The stub backend starts once per class; the pivotshare test swaps in
 * another stub and restores the first.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brideno.billing.BillingStandIn;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search, and buying from search, started from the toolbar's search icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @BeforeClass
    public static void backend() throws Exception {
        TestApp.startBackend("stubs/app-data.json");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestApp.stopBackend();
    }

    /** Taps the search icon, types the text and presses the keyboard's Search key. */
    private static EditText search(MainActivity activity, String text) {
        // Tapping the icon opens the search bar. onEditorAction then triggers the search as the
        // keyboard's Search key would, and idle() lets the page transaction run.
        activity.toolbar.findViewById(R.id.search_button).performClick();
        EditText field = activity.toolbar.findViewById(R.id.search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
        return field;
    }

    private static Fragment page(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void searchShowsTheResultsPageAndClearOrCancelCloseIt() {
        MainActivity activity = TestApp.launch();
        // Text matching nothing changes nothing: the bar stays open and no page is added.
        EditText field = search(activity, "zzz");
        // No SearchView fragment and a still-visible field show that a search with no match
        // neither opens a page nor closes the bar.
        assertNull(page(activity, "SearchView"));
        assertEquals(View.VISIBLE, field.getVisibility());

        // Reuses the field that is already open instead of calling search(), which would tap the
        // icon again.
        field.setText("Yoga");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
        Fragment results = page(activity, "SearchView");
        // Search results are placed in the tab container, whereas the filter results are placed in
        // the full-screen container.
        assertEquals(R.id.tab_fragment_container, ((View) results.getView().getParent()).getId());
        // The collection "Yoga Flow Series" and three videos; the bar goes back to the title.
        assertEquals(4, ((RecyclerView) ((ViewGroup) results.getView()).getChildAt(0)).getAdapter().getItemCount());
        assertTrue(TestApp.screenText(results.getView()).contains("Yoga Flow Series"));
        assertEquals(View.GONE, field.getVisibility());

        // With results open, reopening the bar and tapping close removes the page and empties the
        // field.
        activity.toolbar.findViewById(R.id.search_button).performClick();
        activity.toolbar.findViewById(R.id.close_button).performClick();
        TestApp.idle();
        assertNull(page(activity, "SearchView"));
        assertEquals("", field.getText().toString());

        // Cancel removes the page and hides the field again; unlike close, no check is made on the
        // field's text.
        search(activity, "Yoga");
        activity.toolbar.findViewById(R.id.search_button).performClick();
        activity.toolbar.findViewById(R.id.cancel_action).performClick();
        TestApp.idle();
        assertNull(page(activity, "SearchView"));
        assertEquals(View.GONE, field.getVisibility());
    }

    @Test
    public void searchMatchesTitlesCategoriesAndTabNamesInAnyCase() {
        TestApp.launch();
        // Matching ignores case: SUNRISE finds 101 by its title, and advanced finds 103 and 104
        // through their Level category.
        assertEquals("[101] []", results("SUNRISE"));
        assertEquals("[103, 104] []", results("advanced"));
        // A phrase that matches a tab name yields tab 23 and no videos.
        assertEquals("[] [23]", results("dance floor"));
        // vidAppTabs holds a SearchScreen entry whose first item carries the tab id SearchScreen
        // itself.
        assertEquals("SearchScreen", LVATabUtilities.vidAppTabs.get("SearchScreen").getItemList().get(0).getTabId());
        assertEquals("[] []", results("zzz"));
    }

    private static String results(String text) {
        // Both result lists are static and are filled by the matcher, so clearing them first keeps
        // one query's ids from mixing with those of the previous query.
        LVATabUtilities.tabSearchResults.clear();
        LVATabUtilities.videoSearchResults.clear();
        Utilities.returnVidAppSearchResult(text);
        List<String> videos = new ArrayList<>();
        for (Video video : LVATabUtilities.videoSearchResults) {
            videos.add(video.getVideoId());
        }
        // Video ids are sorted so the string does not depend on match order; tab ids keep the
        // matcher's order.
        Collections.sort(videos);
        List<String> tabs = new ArrayList<>();
        for (com.brideno.core.Tab tab : LVATabUtilities.tabSearchResults) {
            tabs.add(tab.getTabId());
        }
        // The result reads as sorted video ids, a space, then tab ids, for example "[103, 104]
        // []".
        return videos + " " + tabs;
    }

    @Test
    public void pivotshareSearchNeedsThreeCharacters() throws Exception {
        // Replaces the backend with the pivotshare stub; finally restores app-data.json so the
        // later tests in this class see the usual data.
        TestApp.startBackend("stubs/pivotshare-data.json");
        try {
            MainActivity activity = TestApp.launch();
            // With only two characters, the pivotshare search is refused with a dialog and no page
            // is added.
            search(activity, "ab");
            assertTrue(TestApp.dialogText().contains("Search must have at least 3 characters"));
            assertNull(page(activity, "SearchView"));
        } finally {
            TestApp.startBackend("stubs/app-data.json");
        }
    }

    @Test
    public void signedOutTapOnAResultOffersThePurchaseWhichStaysUnpaid() throws Exception {
        MainActivity activity = TestApp.launch();
        search(activity, "power");
        // Clicks on a list count only two seconds after it opened.
        Thread.sleep(2000);
        // The first child of the results page is the list, and its first row is the video checked
        // below as 103.
        RecyclerView list = (RecyclerView) ((ViewGroup) page(activity, "SearchView").getView()).getChildAt(0);
        list.getChildAt(0).performClick();
        TestApp.idle();
        Fragment purchase = page(activity, "PurchaseScreen");
        // While signed out, the tap opens the purchase screen in the full-screen container.
        assertEquals(R.id.full_screen_container, ((View) purchase.getView().getParent()).getId());
        assertTrue(TestApp.screenText(purchase.getView()).contains("Unlock Power Yoga Challenge"));

        // With billing left unpaid, the purchase button shows the failure dialog, 103 stays locked
        // and the screen stays open.
        purchase.getView().findViewById(R.id.purchase_button).performClick();
        TestApp.idle();
        assertTrue(TestApp.dialogText().contains("Purchase not completed"));
        assertFalse(LVATabUtilities.vidAppVideos.get("103").isPurchased());
        assertNotNull(page(activity, "PurchaseScreen"));
    }

    @Test
    public void purchaseFromSearchBranches() {
        MainActivity activity = TestApp.launch();
        // A post without product or preview, and a free video: no products.
        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(LVATabUtilities.vidAppVideos.get("107"));
        assertTrue(TestApp.dialogText().contains("Sorry, there are no products for this video"));
        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(LVATabUtilities.vidAppVideos.get("101"));
        TestApp.idle();
        // idle() runs any posted transaction before the check that no purchase screen was added.
        assertNull(page(activity, "PurchaseScreen"));

        // A video with a product opens the purchase screen; asked again while it is open, it closes.
        Video video = LVATabUtilities.vidAppVideos.get("104");
        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
        TestApp.idle();
        assertNotNull(page(activity, "PurchaseScreen"));
        // Opening the screen records product 501, belonging to video 104, as the one being bought.
        assertEquals("501", LVATabUtilities.productBeingPurchased);
        // Calling the handler a second time acts as a toggle, and the open screen is removed.
        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
        TestApp.idle();
        assertNull(page(activity, "PurchaseScreen"));

        // Paid: the product is unlocked and the screen closes.
        BillingStandIn.setPaidForTest(true);
        try {
            ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
            TestApp.idle();
            page(activity, "PurchaseScreen").getView().findViewById(R.id.purchase_button).performClick();
            TestApp.idle();
            assertTrue(video.isPurchased());
            assertNull(page(activity, "PurchaseScreen"));
        } finally {
            // Reset in finally so that a failing assertion does not leave billing paid for the
            // tests that run afterwards.
            BillingStandIn.setPaidForTest(false);
        }
    }
}
