/*
 * Tests CacheBrowseRepository against a backend process restarted before each test, using a fresh
 * repository instance with customer id 7 saved. Every listener made by failure() appends to the
 * failures list, so its size counts the failed requests, and an empty list shows that no request
 * reached a dead backend. cachedFavourites reads only what the cache answers synchronously, which
 * lets the tests check the cache after the backend is stopped.
 */
package com.brideno.watchlistAndFavorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.TestApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * CacheBrowseRepository's rules, against Ann's lists on the stand-in (favourites 101 and 103,
 * watchlist 104 and 105): rollback of a failed put or delete, when a list is cached, and what a
 * cached list answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheBrowseRepositoryTest {
    private CacheBrowseRepository repository;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one;
     * awaitFailures compares its size exactly.
     */
    private final List<String> failures = new ArrayList<>();

    @Before
    public void signedIn() throws Exception {
        TestApp.startBackend("stubs/app-data.json");
        TestApp.launch();
        Utilities.saveExternalCustomerID("7");
        // The new instance starts with nothing cached, apart from the singleton that the launched
        // app uses.
        repository = new CacheBrowseRepository(null);
        repository.setupContext(LVATabUtilities.context);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestApp.stopBackend();
    }

    @Test
    public void aFailedPutRemovesTheIdAndAFailedDeleteRestoresIt() throws Exception {
        awaitFavourites();
        // With favourites cached and the backend stopped, each change applies to the cache at once
        // and its request fails.
        TestApp.stopBackend();

        // Putting 102 adds it to the cache before the request goes out, and the failure then takes
        // it out again.
        repository.putFavourites("102", null, failure());
        assertEquals("[101, 102, 103]", cachedFavourites());
        awaitFailures(1);
        assertEquals("[101, 103]", cachedFavourites());

        // deleteFavourites takes its id from setVideoId and drops 101 at once; the failed delete
        // restores it, and its callback adds the second failure.
        repository.setVideoId("101");
        repository.deleteFavourites(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                failures.add("delete");
            }
        });
        assertEquals("[103]", cachedFavourites());
        awaitFailures(2);
        assertEquals("[101, 103]", cachedFavourites());
    }

    @Test
    public void onlyANonEmptyAnswerIsCachedAndACachedListAnswersWithoutTheNetwork() throws Exception {
        for (String videoId : new String[]{"104", "105"}) {
            // Both watchlist entries are deleted directly on the backend, so the repository's next
            // answer is an empty list.
            HttpURLConnection delete = (HttpURLConnection) new URL(LVATabUtilities.getBackendUrl() + "customers/7/watchlist/" + videoId).openConnection();
            delete.setRequestMethod("DELETE");
            assertEquals(200, delete.getResponseCode());
        }
        final WatchlistResponse[] watchlist = new WatchlistResponse[1];
        repository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                watchlist[0] = response;
            }
        }, failure());
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return watchlist[0] != null;
            }
        });
        assertTrue(watchlist[0].responses.isEmpty());
        // The empty answer reaches the listener but is not cached.
        assertFalse(repository.isCachedWatchList());

        awaitFavourites();
        assertTrue(repository.isCachedFavorite());
        TestApp.stopBackend();
        // The backend is stopped, so these ids can only come from the cache.
        assertEquals("[101, 103]", cachedFavourites());
        // The garbage collector clears the in-memory set: the preferences answer.
        repository.cacheFavorite.clear();
        assertEquals("[101, 103]", cachedFavourites());
        assertTrue(failures.isEmpty());
    }

    private void awaitFavourites() {
        final boolean[] answered = new boolean[1];
        repository.getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                answered[0] = true;
            }
        }, failure());
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return answered[0];
            }
        });
    }

    /**
     * The ids getFavourites answers with at once, from the cache, sorted.
     */
    private String cachedFavourites() {
        // The listener has to run before getFavourites returns; an answer from the network would
        // arrive later and leave the set empty, printing [].
        final TreeSet<Integer> ids = new TreeSet<>();
        repository.getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                for (BrowseResponse entry : response.responses) {
                    ids.add(entry.videoId);
                }
            }
        }, failure());
        return ids.toString();
    }

    private Response.ErrorListener failure() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failures.add("request");
            }
        };
    }

    private void awaitFailures(final int count) {
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return failures.size() == count;
            }
        });
    }
}
