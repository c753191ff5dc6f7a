/*
 * Exercises the native filter module and its handler against one stub backend, started once for
 * the class, with a fresh activity launched before each test. Screen-level tests call loadFilter
 * with tag groups built the way React sends them, idle the main looper, and then read the result
 * list text, its row count or the dialog. The handler-level test queries both the index file
 * written at start and the in-memory video map with the same groups and expects the same id sets
 * from each. The fallback test puts a plain file where the index folder belongs, so the module has
 * to scan memory.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.refactor.filter.app.FilterModule;
import com.brideno.refactor.filter.lib.FilterFileHandler;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The React filter screen's tag groups, sent through the native module, against
 * stubs/app-data.json (Yoga 101 103 106, Dance 102 104 108, Fitness 105, News 107; Beginner 101
 * 102 106, Advanced 103 104, Intermediate 105 108).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Replaced before each test, so fragments and dialogs on screen start from a fresh launch.
     */
    private MainActivity activity;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class because every test here reads the same stub data; stop()
        // shuts it down after the last test.
        TestApp.startBackend("stubs/app-data.json");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestApp.stopBackend();
    }

    @Before
    public void launch() {
        activity = TestApp.launch();
    }

    @Test
    public void filterScreenListsTheMatchingVideos() {
        // Type Yoga {101,103,106} intersected with Level Beginner or Advanced
        // {101,102,103,104,106} leaves {101,103,106}, which is three rows.
        String list = filter(JavaOnlyMap.of("Type", tags("Yoga"), "Level", tags("Beginner", "Advanced")));
        assertEquals(3, rows());
        assertTrue(list.contains("Sunrise Yoga Flow") && list.contains("Power Yoga Challenge") && list.contains("Stretch and Breathe"));
    }

    @Test
    public void onlyEmptyGroupsListEveryVideoAndNoMatchShowsTheDialog() {
        // Groups that hold no tags put no limit on the result, so all eight stub videos are
        // listed.
        filter(JavaOnlyMap.of("Type", tags(), "Level", tags()));
        assertEquals(8, rows());

        // No stub video carries Expert, so Yoga and Expert intersect to nothing and the module
        // shows the no-results dialog instead of a list.
        filter(JavaOnlyMap.of("Type", tags("Yoga"), "Level", tags("Expert")));
        assertEquals("No search results\nPlease try a different filter\nOK\n", TestApp.dialogText());
    }

    /**
     * The index the app writes at start and the in-memory scan follow the same group rules.
     */
    @Test
    public void groupsIntersectAndATagGroupUnitesOnTheIndexAndInMemory() throws Exception {
        // true reads the index through readFileWithCategories and false scans vidAppVideos through
        // getAllVideosViaMaps; both passes must give identical sets.
        for (boolean index : new boolean[]{true, false}) {
            // Yoga {101,103,106} intersected with Beginner {101,102,106} gives {101,106}.
            assertEquals(ids("101", "106"), find(index, groups("Yoga"), groups("Beginner")));
            assertEquals(ids("101", "103", "106"), find(index, groups("Yoga"), groups("Beginner", "Advanced")));
            // A single group is a union: Dance {102,104,108} plus Fitness {105}.
            assertEquals(ids("102", "104", "105", "108"), find(index, groups("Dance", "Fitness")));
            // Three groups of which two share nothing (those two come first in the map's order).
            assertEquals(ids(), find(index, groups("Yoga", "Dance"), groups("Advanced", "Intermediate"), groups("News", "Relax")));
            // A group no video has narrows to nothing.
            assertEquals(ids(), find(index, groups("Yoga", "Dance"), groups("Expert", "Master")));
        }
    }

    @Test
    public void unreadableIndexFallsBackToTheVideosInMemory() throws Exception {
        // Deleting the index file and its folder, then creating a plain file at the folder's path,
        // leaves an index that cannot be opened as a directory.
        File folder = new File(activity.getFilesDir(), "filter");
        new File(folder, "filter").delete();
        folder.delete();
        assertTrue(folder.createNewFile());

        // Dance {102,104,108} intersected with Intermediate {105,108} gives {108}, the only title
        // in the expected text.
        String list = filter(JavaOnlyMap.of("Type", tags("Dance"), "Level", tags("Intermediate")));
        assertEquals("Filter results\nChoreography Breakdown: Spring Routine\n08:20\n", list);
    }

    /**
     * Calls the module as React does; returns the result list's text.
     */
    private String filter(JavaOnlyMap tagGroups) {
        // Builds a new module around the current activity for each call; idle() then drains the
        // posted UI work so the screen is read only after the results are shown.
        new FilterModule(new ReactApplicationContext(activity)).loadFilter(tagGroups);
        TestApp.idle();
        return TestApp.screenText(activity.findViewById(R.id.full_screen_container));
    }

    /**
     * Each tag becomes a map under the key Tag, matching the entries the React screen sends in
     * each group.
     */
    private static JavaOnlyArray tags(String... tags) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (String tag : tags) {
            array.pushMap(JavaOnlyMap.of("Tag", tag));
        }
        return array;
    }

    @SafeVarargs
    private final Set<String> find(boolean index, List<String>... groups) throws Exception {
        // Each list in groups is one group. The index path returns ids directly, and the in-memory
        // result is wrapped in a HashSet so that order and duplicates do not affect the
        // comparison.
        FilterFileHandler<Video> handler = new FilterFileHandler<>();
        return index ? handler.readFileWithCategories(LVATabUtilities.context, Arrays.asList(groups))
                : new HashSet<>(handler.getAllVideosViaMaps(LVATabUtilities.vidAppVideos, Arrays.asList(groups)));
    }

    private static List<String> groups(String... tags) {
        return Arrays.asList(tags);
    }

    private static Set<String> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private int rows() {
        // The result list fragment is tagged SearchView; getView() fails when no fragment has that
        // tag, so call this only after a filter that lists results.
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("SearchView");
        return ((RecyclerView) list.getView().findViewById(R.id.list_item)).getAdapter().getItemCount();
    }
}
