/*
 * Keeps two sets of video ids, favourites and watchlist, in a private preferences file. Every
 * change reads the stored set into a copy, edits the copy and writes the whole set back, and the
 * getters return the sets as arrays.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The favourite and watchlist video ids, kept as two string sets in a preferences file of their
 * own.
 */
public class BrowseSharedPreferences {

    /**
     * A file of its own, apart from the package-named file that holds the customer details.
     */
    private static final String NAME = "BrowseSharedPreferences";
    private static final String FAVORITE_VIDEO_IDS = "FavoriteVideoIds";
    private static final String WATCHLIST_VIDEO_IDS = "WatchlistVideoIds";
    private SharedPreferences sharedPreferences;

    public BrowseSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String[] getFavoriteVideoIds() {
        return getVideoIds(FAVORITE_VIDEO_IDS);
    }

    public String[] getWatchlistVideoIds() {
        return getVideoIds(WATCHLIST_VIDEO_IDS);
    }

    /**
     * The stored ids become exactly the given ones.
     */
    public void updateFavoriteVideo(Set<String> videoIds) {
        updateVideos(FAVORITE_VIDEO_IDS, videoIds);
    }

    public void updateWatchlistVideo(Set<String> videoIds) {
        updateVideos(WATCHLIST_VIDEO_IDS, videoIds);
    }

    public void putFavoriteVideo(String videoId) {
        Set<String> videoIds = getVideoIdSet(FAVORITE_VIDEO_IDS);
        // Adding an id that is already stored leaves the set as it was, so duplicates cannot build
        // up.
        videoIds.add(videoId);
        updateVideos(FAVORITE_VIDEO_IDS, videoIds);
    }

    public void putWatchlistVideo(String videoId) {
        Set<String> videoIds = getVideoIdSet(WATCHLIST_VIDEO_IDS);
        videoIds.add(videoId);
        updateVideos(WATCHLIST_VIDEO_IDS, videoIds);
    }

    public void deleteFavoriteVideo(String videoId) {
        Set<String> videoIds = getVideoIdSet(FAVORITE_VIDEO_IDS);
        // Removing an id that is not stored changes nothing, but the unchanged set is still
        // written back.
        videoIds.remove(videoId);
        updateVideos(FAVORITE_VIDEO_IDS, videoIds);
    }

    public void deleteWatchVideo(String videoId) {
        Set<String> videoIds = getVideoIdSet(WATCHLIST_VIDEO_IDS);
        videoIds.remove(videoId);
        updateVideos(WATCHLIST_VIDEO_IDS, videoIds);
    }

    public void clearCacheFavorite() {
        // Removing the key, rather than storing an empty set, makes the getters fall back to their
        // empty default.
        sharedPreferences.edit().remove(FAVORITE_VIDEO_IDS).apply();
    }

    public void clearCacheWatchList() {
        sharedPreferences.edit().remove(WATCHLIST_VIDEO_IDS).apply();
    }

    private String[] getVideoIds(String key) {
        // The array is copied from a HashSet, so its order is not defined.
        return getVideoIdSet(key).toArray(new String[0]);
    }

    /**
     * A copy: the set that getStringSet returns must not be changed.
     */
    private Set<String> getVideoIdSet(String key) {
        return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<String>()));
    }

    /**
     * Stores a copy, so later changes to the caller's set do not reach the preferences.
     */
    private void updateVideos(String key, Set<String> videoIds) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().putStringSet(key, new HashSet<>(videoIds)).apply();
    }
}
