/*
 * Robolectric tests that walk the app as a user would. They launch against a stub backend, read
 * the toolbar and main tabs, check lock icons and the sign-in over a locked tab, open a collection
 * with its Items and About tabs and its child screens, and open video details. BrowseRulesTest
 * reuses the static helpers below: they search the view tree depth-first for the first shown
 * match, and tap waits out the list debounce before it clicks. Tests that restart the backend on
 * other data put the standard stub back in finally, because all tests in the class share the
 * backend.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Start, browse a tab, open a collection, video details. A tall screen lays out every row of a
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseTabsTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestApp.startBackend("stubs/app-data.json");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestApp.stopBackend();
    }

    @Test
    public void startShowsToolbarTabsAndRowsOrTheTimeOutNotice() throws Exception {
        MainActivity activity = TestApp.launch();
        assertEquals(0xFF1B1F3A, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        TextView title = activity.toolbar.findViewById(R.id.title_text);
        assertTrue(title.isShown() && title.getText().toString().equals("Brideno"));
        // tabNames puts a space after each name, hence the trailing space.
        assertEquals("Home Classes Downloads Members ", tabNames((TabLayout) activity.findViewById(R.id.tab_layout_main)));
        // The expected text lists each row's title and then its duration, one per line, in row
        // order.
        assertTrue(TestApp.screenText(currentPage()).startsWith("Sunrise Yoga Flow\n12:30\nHip Hop Footwork\n22:10\nSalsa Basics\n"));

        // A NavBarTitleImage names a drawable of the app, shown in place of the title text.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/app-data.json")), "UTF-8"));
        data.getJSONObject("AppProperties").put("NavBarTitleImage", "open.png");
        File file = File.createTempFile("title-image", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        try {
            TestApp.startBackend(file.getPath());
            activity = TestApp.launch();
            final View image = activity.toolbar.findViewById(R.id.title_image);
            // The image is set after launch, so the test polls for the tag that marks it loaded
            // instead of asserting at once.
            TestApp.waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return "NavBarTitleImage".equals(image.getTag());
                }
            });
            assertTrue(image.isShown());
            assertFalse(activity.toolbar.findViewById(R.id.title_text).isShown());

            // With no backend, launch cannot load the app data and ends on the time-out dialog.
            TestApp.stopBackend();
            TestApp.launch();
            assertTrue(TestApp.dialogText().startsWith("Sorry, your connection timed out.\n"));
        } finally {
            // Restored in finally, so the other tests, which share the backend, get the standard
            // data even after a failure.
            TestApp.startBackend("stubs/app-data.json");
        }
    }

    @Test
    public void browseShowsLocksAndFetchesPivotshareMediaFirst() throws Exception {
        MainActivity activity = TestApp.launch();
        // Lock icons: hidden on the free video, visible on the paid video and on the locked
        // collection.
        assertEquals(View.GONE, lock(currentPage(), "Sunrise Yoga Flow"));
        assertEquals(View.VISIBLE, lock(currentPage(), "Hip Hop Footwork"));
        assertEquals(View.VISIBLE, lock(currentPage(), "Premium Collection"));
        // Large thumbnails carry the round go-to button.
        LVATabUtilities.viewPager.setCurrentItem(1);
        TestApp.idle();
        assertNotNull(row(currentPage(), "Power Yoga Challenge").findViewWithTag("RoundButton"));
        // The main tab locked until sign-in shows the sign-in above the main tabs.
        LVATabUtilities.viewPager.setCurrentItem(3);
        TestApp.idle();
        // Main tab 3 is the one locked until sign-in, so selecting it makes the navigator show
        // loginContainer.
        View login = activity.findViewById(R.id.loginContainer);
        assertTrue(login.isShown() && TestApp.screenText(login).contains("Continue"));
        // Runs 100 ms of pending main-looper work so the container has its final layout before the
        // bounds are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The sign-in must end above the tab strip, so the main tabs stay reachable.
        assertTrue(login.getBottom() <= activity.findViewById(R.id.tab_layout_main).getTop());

        TestApp.startBackend("stubs/pivotshare-data.json");
        try {
            TestApp.launch();
            View latest = currentPage();
            // Right after launch on this data, the page shows a progress bar until its media
            // arrive.
            assertNotNull(shown(latest, ProgressBar.class));
            waitForText(latest, "Ballet Barre Warm-up\n14:00\nContemporary Floor Work\n");
            // Once the rows appear the spinner is gone, and the fetched paid video keeps its lock.
            assertNull(shown(latest, ProgressBar.class));
            assertEquals(View.VISIBLE, lock(latest, "Contemporary Floor Work"));
        } finally {
            TestApp.startBackend("stubs/app-data.json");
        }
    }

    @Test
    public void collectionOpensWithItemsAboutAndItsChildren() throws Exception {
        MainActivity activity = TestApp.launch();
        tap(row(currentPage(), "Yoga Flow Series"));
        // Screen tags join the class name and the tab id, as AboutTab21 and WebTab22 below also
        // do.
        View collection = screen(activity, "com.brideno.core.video_tab.CollectionOrVideoTab20");
        // Opening the collection puts its name in the toolbar title; TabLayoutNavigator.close puts
        // the app title back once all of the tab's screens are closed.
        assertEquals("Yoga Flow Series", ((TextView) activity.toolbar.findViewById(R.id.title_text)).getText().toString());
        TabLayout inner = collection.findViewById(R.id.tab_inside);
        assertEquals("Items About ", tabNames(inner));
        assertTrue(TestApp.screenText(collection.findViewById(R.id.rv_video)).startsWith("Sunrise Yoga Flow\n"));
        // The About tab hides the item list and loads the description into a WebView through
        // loadDataWithBaseURL.
        inner.getTabAt(1).select();
        assertFalse(collection.findViewById(R.id.rv_video).isShown());
        assertTrue(shadowOf((WebView) collection.findViewById(R.id.web_about)).getLastLoadDataWithBaseURL().data.contains("A three-part yoga series"));
        // Switches back to Items so the list is shown again, because row only finds shown rows.
        inner.getTabAt(0).select();

        tap(row(collection, "About the Series"));
        assertTrue(TestApp.screenText(screen(activity, "com.brideno.core.AboutTab21"))
                .startsWith("The Yoga Flow Series is taught by the Brideno studio team."));
        activity.onBackPressed();
        TestApp.idle();
        tap(row(collection, "Studio Website"));
        WebView web = screen(activity, "com.brideno.core.WebTab22").findViewById(R.id.web_tab_web_view);
        assertEquals("http://127.0.0.1:8089/app", shadowOf(web).getLastLoadedUrl());

        // A collection locked until sign-in that names a product offers both.
        activity.onBackPressed();
        // The two backs close the web tab and then the collection, which leaves the home page on
        // top.
        activity.onBackPressed();
        TestApp.idle();
        tap(row(currentPage(), "Premium Collection"));
        // A locked collection that names a product offers Purchase as the positive button and
        // sign-in as the neutral one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Purchase", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        // The sign-in opens as a fragment tagged SignIn.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SignIn"));
    }

    @Test
    public void videoRowOpensItsDetails() throws Exception {
        MainActivity activity = TestApp.launch();
        tap(row(currentPage(), "Hip Hop Footwork"));
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen");
        assertTrue(details instanceof VideoDetailScreen2);
        assertEquals("Hip Hop Footwork\nFast footwork drills for confident dancers.\n", TestApp.screenText(details.getView()));
    }

    /**
     * The view of the current main tab.
     */
    static View currentPage() {
        // getFragment returns null for a position outside the main tabs, and then this call
        // throws.
        return TabLayoutNavigator.getFragment(LVATabUtilities.viewPager.getCurrentItem()).getView();
    }

    /**
     * The shown list row under the view whose texts hold the title.
     */
    static View row(View view, String title) {
        // A match must sit directly in a RecyclerView and be shown, and the title is matched
        // against the whole row's text, so the row itself is returned and not its title view.
        if (view.getParent() instanceof RecyclerView && view.isShown() && TestApp.screenText(view).contains(title)) {
            return view;
        }
        // Depth-first in child order, so the first matching row wins; returns null when no row
        // matches, which makes lock fail with a NullPointerException.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    static int lock(View page, String title) {
        return row(page, title).findViewById(R.id.lockIcon).getVisibility();
    }

    static View screen(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static <T extends View> T shown(View view, Class<T> type) {
        // The view itself is tested before its children, so the outermost shown match is returned.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A list takes a tap only 2 s after it was built or last tapped (CollectionOrVideoTab's
     * debounce, on the wall clock), so the tap comes after that.
     */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(2000);
        // Idles afterwards, so the screens the click opens are in place before the caller looks
        // for them.
        view.performClick();
        TestApp.idle();
    }

    static void waitForText(final View view, final String text) {
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return TestApp.screenText(view).startsWith(text);
            }
        });
    }

    private static String tabNames(TabLayout tabs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // For two tabs named Items and About the result is "Items About ".
            names.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return names.toString();
    }
}
