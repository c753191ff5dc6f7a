/*
 * Robolectric tests that launch the app against a stub backend and check the rules browsing rests
 * on. They cover which items are open, closed or purchasable and how a product unlock or a sign-in
 * changes that, which adapter a tab's template selects, and how UtilityTablet derives its column
 * count. They also check how carousel rows span the grid and how horizontal rows wait for YouTube
 * data. App state lives in static fields of LVATabUtilities and UtilityTablet, so the column tests
 * clear the cached count in finally blocks.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.ProductResponse;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFatory;
import com.brideno.refactor.adapter.VideoLargeThumbnailTransparentLabelAdapter;
import com.brideno.refactor.adapter.VideoSmallThumbnailsAdapter;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.tablet.UtilityTablet;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The rules that browsing rests on: lock state, the adapter a template picks, the column count,
 * the grid span of carousel rows, and horizontal rows waiting for their YouTube information.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseRulesTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class; every test launches the app against the same stub
        // data.
        TestApp.startBackend("stubs/app-data.json");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestApp.stopBackend();
    }

    @Test
    public void lockStateOfFreePaidAndLockedItems() throws Exception {
        MainActivity activity = TestApp.launch();
        Tab home = LVATabUtilities.vidAppTabs.get("1");
        TabItem free = home.getTabItems().get("101");
        TabItem paid = home.getTabItems().get("104");
        TabItem open = home.getTabItems().get("20");
        TabItem locked = home.getTabItems().get("24");
        assertTrue(free.isPurchased() && open.isPurchased() && !open.isPurchasable());
        assertFalse(paid.isPurchased());
        assertTrue(!locked.isPurchased() && locked.isPurchasable());

        // Unlocking the product opens the paid video, and the rows redraw on the broadcast.
        LVATabUtilities.unlockProducts(Collections.singletonList(new Gson().fromJson("{\"SourceProductId\": 501}", ProductResponse.class)));
        // The broadcast makes the shown rows bind again, which is why the paid row's lock icon is
        // GONE only after idling.
        Utilities.sendActionUnlockVideos();
        TestApp.idle();
        assertTrue(paid.isPurchased());
        assertEquals(View.GONE, BrowseTabsTest.lock(BrowseTabsTest.currentPage(), "Hip Hop Footwork"));
        // A product does not open a tab locked until sign-in; signing in does.
        assertFalse(locked.isPurchased());
        // In this test, saving a customer email counts as being signed in; no login request is
        // made.
        Utilities.saveCustomerEmail("ann@example.com");
        assertTrue(locked.isPurchased() && !locked.isPurchasable());
        // A large-thumbnail row bound locked, then bound again open, no longer offers the purchase.
        LVATabUtilities.viewPager.setCurrentItem(1);
        TestApp.idle();
        View row = BrowseTabsTest.row(BrowseTabsTest.currentPage(), "Premium Collection");
        RecyclerView list = (RecyclerView) row.getParent();
        // Binding the same holder again at its own position redraws one row as locked first and
        // then as open.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, holder.getAdapterPosition());
        row.findViewById(R.id.roundButtonLayout).performClick();
        // The round button is expected to produce no dialog text, so no purchase is offered.
        assertEquals("", TestApp.dialogText());
    }

    /**
     * With the go-to arrow on every video row, a redrawn row keeps a single arrow.
     */
    @Test
    public void redrawnVideoRowsKeepOneGoToArrow() {
        TestApp.launch();
        LVATabUtilities.viewPager.setCurrentItem(1);
        // Set after launch, so only the redraws started below see it.
        LVATabUtilities.appProperties.put("GoToButtonAllTheSame", "1");
        Utilities.sendActionUnlockVideos();
        TestApp.idle();
        ViewGroup target = (ViewGroup) BrowseTabsTest.row(BrowseTabsTest.currentPage(), "Power Yoga Challenge").findViewById(R.id.roundButtonLayout);
        // Counted after the first redraw, so the second redraw must leave the count unchanged and
        // still end with the arrow ImageView.
        int children = target.getChildCount();
        Utilities.sendActionUnlockVideos();
        TestApp.idle();
        assertEquals(children, target.getChildCount());
        assertEquals(ImageView.class, target.getChildAt(children - 1).getClass());
    }

    @Test
    public void smallThumbnailTemplateGetsSmallRowsEveryOtherLargeRows() {
        TestApp.launch();
        LayoutInflater inflater = LayoutInflater.from(LVATabUtilities.context);
        // The template of tab 1 yields small thumbnails, and tabs 2, 20 and 23 all yield the large
        // transparent-label adapter; position 0 and the null last argument are the same in every
        // call.
        assertTrue(CollectionOrVideoAdapterFatory.getAdapter(inflater, LVATabUtilities.vidAppTabs.get("1"), 0, null) instanceof VideoSmallThumbnailsAdapter);
        for (String tabId : new String[]{"2", "20", "23"}) {
            assertTrue(CollectionOrVideoAdapterFatory.getAdapter(inflater, LVATabUtilities.vidAppTabs.get(tabId), 0, null) instanceof VideoLargeThumbnailTransparentLabelAdapter);
        }
    }

    @Test
    public void columnsFollowTheScreenWidthUntilReset() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The count is a static cache, so it is cleared first in case an earlier test left another
        // width in it.
        UtilityTablet.resetNumberOfColumns();
        try {
            // At w360dp, 360 / 300 = 1.2, which truncates to 1.
            assertEquals(1, UtilityTablet.calculateNumberOfColumns(resources));
            RuntimeEnvironment.setQualifiers("w640dp");
            // Still 1 although the screen is now 640dp wide, because the cached value is returned
            // without measuring again.
            assertEquals(1, UtilityTablet.calculateNumberOfColumns(resources));
            UtilityTablet.resetNumberOfColumns();
            // After the reset, 640 / 300 = 2.13 gives 2; after the next reset, 960 / 300 = 3.2
            // gives 3.
            assertEquals(2, UtilityTablet.calculateNumberOfColumns(resources));
            RuntimeEnvironment.setQualifiers("w960dp");
            UtilityTablet.resetNumberOfColumns();
            assertEquals(3, UtilityTablet.calculateNumberOfColumns(resources));
        } finally {
            // Cleared again so that later tests measure their own width.
            UtilityTablet.resetNumberOfColumns();
        }
    }

    /**
     * In a grid of "Videos (Horizontal &amp; Vertical Scroll)", the first two rows span every column
     * while the tab has a carousel or feature collection.
     */
    @Test
    @Config(qualifiers = "w640dp-h2400dp")
    public void carouselRowsSpanTheWholeGrid() throws Exception {
        // Reset so the grid is built for this test's 640dp width, which gives two columns.
        UtilityTablet.resetNumberOfColumns();
        try {
            TestApp.launch();
            Tab tab = new Tab(new JSONObject("{\"TabId\": \"90\", \"Name\": \"Featured\", \"TemplateName\": \"Videos (Horizontal &amp; Vertical Scroll)\","
                    + " \"Properties\": {\"PivotshareCarousel\": \"1\"}, \"Items\": [{\"ChildId\": \"101\"}, {\"ChildId\": \"102\"}, {\"ChildId\": \"103\"}]}"));
            LVATabUtilities.vidAppTabs.put("90", tab);
            CollectionOrVideoTab featured = new CollectionOrVideoTab();
            featured.setTabId("90");
            // Opened through the navigator over the current main tab, which adds it to the tab
            // fragment container.
            TabLayoutNavigator.add(featured, "Featured");
            TestApp.idle();
            GridLayoutManager grid = (GridLayoutManager) BrowseTabsTest.shown(featured.getView(), RecyclerView.class).getLayoutManager();
            // With two columns, the two carousel rows span 2 each and the third item takes 1.
            assertEquals("2 2 1", spans(grid));
            tab.getProperties().put("PivotshareCarousel", "0");
            // The lookup answers from the tab's current properties, so turning the carousel off
            // drops the first rows to one column without building the grid again.
            assertEquals("1 1 1", spans(grid));
        } finally {
            UtilityTablet.resetNumberOfColumns();
        }
    }

    @Test
    public void horizontalRowsWaitForYouTubeTitlesAndDurations() throws Exception {
        MainActivity activity = TestApp.launch();
        BrowseTabsTest.tap(BrowseTabsTest.row(BrowseTabsTest.currentPage(), "Dance Floor"));
        // The tag is the class name followed by tab id 23, the Dance Floor collection.
        View danceFloor = BrowseTabsTest.screen(activity, "com.brideno.core.video_tab.CollectionOrVideoTab23");
        assertNotNull(BrowseTabsTest.shown(danceFloor, ProgressBar.class));
        assertFalse(LVATabUtilities.vidAppVideos.get("102").youTubeInformationIsLoaded());
        // Polls until the first row shows its YouTube title; the loaded flag of video 102 is
        // checked before and after the wait.
        BrowseTabsTest.waitForText(danceFloor, "Salsa Basics\n");
        assertTrue(LVATabUtilities.vidAppVideos.get("102").youTubeInformationIsLoaded());
    }

    private static String spans(GridLayoutManager grid) {
        StringBuilder spans = new StringBuilder();
        // Only the first three positions are read, because the test tab has three items.
        for (int position = 0; position < 3; position++) {
            spans.append(position > 0 ? " " : "").append(grid.getSpanSizeLookup().getSpanSize(position));
        }
        return spans.toString();
    }
}
