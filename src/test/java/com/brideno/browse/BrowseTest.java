/*
 * Drives the app through Robolectric against a local backend process, which is started fresh from
 * the same data file before each test so one test's edits never reach the next. Tests reach
 * screens the way a user does: openDetailsOf taps a row in the first tab, menu picks an entry from
 * the toolbar's dialog, and find and tap locate views by their exact text. Results are read back
 * from the screen (text via TestApp.screenText, icon resource ids via Robolectric shadows) or from
 * the backend over HTTP. TestApp.waitFor polls run the main looper until asynchronous answers
 * land.
 */
package com.brideno.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brideno.TestApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The detail screen's watchlist and favourite buttons, the browse screen and About, each reached
 * as a user reaches it. Each test gets a fresh stand-in (its lists in memory).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Set by launch and read by every helper below, so each test calls launch or openDetailsOf
     * before anything else.
     */
    private MainActivity activity;

    @Before
    public void backend() throws Exception {
        // startBackend stops any earlier process first, so each test sees the lists exactly as the
        // data file has them.
        TestApp.startBackend("stubs/app-data.json");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The last test's backend process is stopped only here, once for the whole class.
        TestApp.stopBackend();
    }

    @Test
    public void detailButtonsToggleAtOnceSaveOnTheBackendAndUndoAFailure() throws Exception {
        // Video 101 is in the customer's favourites but not in the watchlist, so the icons start
        // as in_favourites and watchlist.
        ImageView[] buttons = openDetailsOf("101", true);
        ImageView watchlist = buttons[0], favourite = buttons[1];
        assertEquals(R.drawable.in_favourites, icon(favourite));
        assertEquals(R.drawable.watchlist, icon(watchlist));
        // The icon flips before any answer arrives; the backend's list is then polled until the
        // removal is saved there.
        favourite.performClick();
        assertEquals(R.drawable.favourites, icon(favourite));
        waitForList("favourites", "101", false);
        favourite.performClick();
        assertEquals(R.drawable.in_favourites, icon(favourite));
        waitForList("favourites", "101", true);

        // With the backend gone, each click still flips the icon at once, and the failed request
        // then puts the old icon back.
        TestApp.stopBackend();
        favourite.performClick();
        assertEquals(R.drawable.favourites, icon(favourite));
        waitForIcon(favourite, R.drawable.in_favourites);
        watchlist.performClick();
        assertEquals(R.drawable.in_watchlist, icon(watchlist));
        waitForIcon(watchlist, R.drawable.watchlist);
    }

    @Test
    public void signedOutButtonsAskToSignInAndBrowsePagesShowTheirEmptyState() throws Exception {
        // Signed out, no lists get cached, so openDetailsOf skips waiting for them.
        ImageView[] buttons = openDetailsOf("102", false);
        for (ImageView button : buttons) {
            int before = icon(button);
            // A click only shows the sign-in dialog and must leave the icon as it was; dismissing
            // the dialog keeps the next button's dialog the latest one.
            button.performClick();
            assertTrue(TestApp.dialogText().startsWith("Sorry, you're not signed in!"));
            assertEquals(before, icon(button));
            ShadowDialog.getLatestDialog().dismiss();
        }

        Fragment browse = openBrowse("Favourites");
        // The three pages in order are favourites, watchlist and downloads, and each shows its
        // empty text when signed out.
        TestApp.waitFor(pagesShow(browse, "You have no favourite videos yet.", "Your watchlist is empty.", "You have no downloaded videos yet."));

        // Leaving after the enter animation but before the pages come (200 ms later) is no crash.
        activity.onBackPressed();
        menu("Watchlist");
        // Moving the clock 100 ms passes the enter animation but stays short of the page delay;
        // the later 300 ms lets the delayed page work run after the fragment has been left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The second back press has removed the browse screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment"));
    }

    @Test
    public void browseListsEachPageRowsOpenDetailsAndDownloadsRefreshOnUnlock() throws Exception {
        launch();
        signIn();
        Fragment browse = openBrowse("Watchlist");
        // Opening from the Watchlist entry selects page index 1.
        assertEquals(1, ((ViewPager) browse.getView().findViewById(R.id.view_pager)).getCurrentItem());
        // The customer's favourites begin with 101 and the watchlist with 104; each page's text
        // starts with its first row's title and a newline.
        TestApp.waitFor(pagesShow(browse, title("101") + "\n", title("104") + "\n", "You have no downloaded videos yet."));
        assertTrue(pageText(browse, 0).contains(title("103")));
        assertTrue(pageText(browse, 1).contains(title("105")));

        // A file named by the video id in the files directory counts as downloaded, and the unlock
        // broadcast makes the downloads page reload.
        new File(activity.getFilesDir(), "106").createNewFile();
        Utilities.sendActionUnlockVideos();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pageText(browse, 2).contains(title("106")));
        assertEquals(View.VISIBLE, page(browse, 2).findViewById(R.id.roundButtonLayout).getVisibility());

        // Tapping the downloaded row opens its detail screen, whose text begins with the title.
        tap(find(page(browse, 2), title("106")));
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen");
        assertTrue(TestApp.screenText(details.getView()).startsWith(title("106")));
    }

    @Test
    public void aboutShowsTheDescriptionsUnderTheNavBarAndGoesBack() throws Exception {
        launch();
        // A small 20 by 10 PNG gives the About screen a real file to load as the nav bar image.
        File image = new File(activity.getFilesDir(), "navbar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LVATabUtilities.appProperties.put("NavBarTitleImage", image.getPath());
        menu("About");
        Fragment about = activity.getSupportFragmentManager().findFragmentByTag("AboutFragment");
        // Robolectric's WebView shadow keeps the last HTML given to loadDataWithBaseURL, and both
        // descriptions must be in it.
        String html = shadowOf((WebView) about.getView().findViewById(R.id.web_about)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(LVATabUtilities.appProperties.get("description_short")));
        assertTrue(html.contains(LVATabUtilities.appProperties.get("description_long")));
        final ImageView navBar = about.getView().findViewById(R.id.image_view);
        // The background colour is set at once, while the image is only drawn later, hence the
        // wait that follows.
        assertEquals(Color.parseColor("#1B1F3A"), ((ColorDrawable) navBar.getBackground()).getColor());
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return navBar.getDrawable() != null;
            }
        });

        about.getView().findViewById(R.id.about_back).performClick();
        TestApp.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AboutFragment"));
    }

    private void signIn() {
        // Saving a customer id marks the user as signed in; id 7 is also the customer whose lists
        // waitForList reads.
        Utilities.saveCustomerEmail("ann@example.com");
        Utilities.saveExternalCustomerID("7");
    }

    private void launch() {
        activity = TestApp.launch();
    }

    /**
     * Taps the video's row in the first main tab (again while the tab still debounces its first
     * clicks) and returns the detail screen's watchlist and favourite buttons, signed in once both lists are in.
     */
    private ImageView[] openDetailsOf(String videoId, boolean signedIn) {
        launch();
        if (signedIn) {
            signIn();
        }
        // The row is found by its exact title text anywhere in the window.
        final View row = find(activity.findViewById(R.id.tab_fragment_container).getRootView(), title(videoId));
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Tapping inside the condition repeats the tap on every poll until one gets
                // through and the DetailsScreen fragment is added.
                tap(row);
                return activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen") != null;
            }
        });
        if (signedIn) {
            TestApp.waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    // Waiting until both lists are cached makes the button icons reflect the lists
                    // before the caller reads them.
                    CacheBrowseRepository repository = (CacheBrowseRepository) BrowseRepository.getInstance();
                    return repository.isCachedFavorite() && repository.isCachedWatchList();
                }
            });
        }
        View details = activity.getSupportFragmentManager().findFragmentByTag("DetailsScreen").getView();
        return new ImageView[]{(ImageView) details.findViewById(R.id.video_detail_watchlist), (ImageView) details.findViewById(R.id.video_detail_favourite)};
    }

    private void menu(String entry) {
        activity.toolbar.findViewById(R.id.menu_button).performClick();
        TestApp.idle();
        // The menu button opens an AlertDialog whose items are the entry strings, and every item
        // equal to the entry is clicked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        TestApp.idle();
    }

    /**
     * The pages come 200 ms after the enter animation ends: the clock is moved on past that.
     */
    private Fragment openBrowse(String entry) {
        menu(entry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
    }

    private static View page(Fragment browse, int index) {
        // The child fragment manager holds one fragment per page in page order: 0 favourites, 1
        // watchlist, 2 downloads.
        return browse.getChildFragmentManager().getFragments().get(index).getView();
    }

    private static String pageText(Fragment browse, int index) {
        return TestApp.screenText(page(browse, index));
    }

    /**
     * Holds only when, for each index i given, page i's text begins with starts[i]; pages beyond
     * the given strings are not checked.
     */
    private static BooleanSupplier pagesShow(final Fragment browse, final String... starts) {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 0; i < starts.length; i++) {
                    if (!pageText(browse, i).startsWith(starts[i])) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private static String title(String videoId) {
        // Titles come from the loaded video map, so this works only after launch; an unknown id
        // makes getTitle throw a NullPointerException.
        return LVATabUtilities.vidAppVideos.get(videoId).getTitle();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given one,
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the view's nearest clickable ancestor, as a tap on it does.
     */
    private static void tap(View view) {
        // Climbs from the view through its parents to the first one, itself included, that has a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestApp.idle();
    }

    private static int icon(ImageView button) {
        // Robolectric records the resource id a drawable was created from, which tells which icon
        // is shown.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static void waitForIcon(final ImageView button, final int drawable) {
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The null check comes first because icon reads the drawable through its shadow.
                return button.getDrawable() != null && icon(button) == drawable;
            }
        });
    }

    private static void waitForList(final String list, final String videoId, final boolean present) {
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The match relies on the backend's JSON layout, with a colon, a space, the id and
                // a comma, as in "videoId": 101, .
                return http("customers/7/" + list).contains("\"videoId\": " + videoId + ",") == present;
            }
        });
    }

    private static String http(String path) {
        // The \A delimiter makes the whole response body a single token.
        try (Scanner in = new Scanner(new URL(LVATabUtilities.getBackendUrl() + path).openStream()).useDelimiter("\\A")) {
            return in.next();
        } catch (Exception e) {
            // Any failure, including a stopped backend, ends the test instead of letting the wait
            // poll again.
            throw new AssertionError(e);
        }
    }
}
