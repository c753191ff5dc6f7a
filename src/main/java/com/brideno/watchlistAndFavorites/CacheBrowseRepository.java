/*
 * Keeps a local copy of the favourite and watchlist video ids in front of the network calls
 * inherited from BrowseRepository. Each list lives in two stores: an in-memory HashSet held by a
 * SoftReference, which the garbage collector may clear under memory pressure, and
 * BrowseSharedPreferences, which is used whenever that set is gone. getFavourites and getWatchList
 * answer from these stores once a non-empty server list has been cached, and go to the network
 * otherwise. Put and delete change the stores before the request and undo the change when it
 * fails. setupContext must run before any put, delete or cached read, because those paths use the
 * preferences object it creates.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;

public class CacheBrowseRepository extends BrowseRepository {
    /**
     * These flags decide whether getWatchList and getFavourites answer from the local stores; each
     * turns true only after a non-empty server list was stored, and only resetCache turns them
     * false again.
     */
    protected boolean isCachedWatchList = false;
    protected boolean isCachedFavorite = false;
    /**
     * Copy of the current video id, kept in step with the superclass by setVideoId; the delete
     * methods read it to know which id to drop.
     */
    private String videoId;
    protected static boolean isStoreCacheWatchlistAndFavorite = true;
    protected BrowseSharedPreferences browseSharedPreferences;
    /**
     * Both sets are created empty once in the constructor and never replaced in this class, so
     * once the collector clears a set, every later operation on that list goes through the shared
     * preferences instead.
     */
    protected SoftReference<HashSet<String>> cacheFavorite;
    protected SoftReference<HashSet<String>> cacheWatchlist;

    protected CacheBrowseRepository(String videoId) {
        super(videoId);
        this.videoId = videoId;
        cacheFavorite = new SoftReference<>(new HashSet<>());
        cacheWatchlist = new SoftReference<>(new HashSet<>());
    }

    /**
     * Creates the preferences store used whenever an in-memory set is gone; until this runs, the
     * clear helpers skip that store and report false.
     */
    public void setupContext(Context context) {
        super.setupContext(context);
        browseSharedPreferences = new BrowseSharedPreferences(context);
    }

    @Override
    public void setVideoId(String videoId) {
        super.setVideoId(videoId);
        this.videoId = videoId;
    }

    // The cache is updated before the request and rolled back if it fails
    @Override
    public String putFavourites(String videoId, Response.Listener<FavouritesResponse> success, Response.ErrorListener error) {
        // Added before the request is sent, so a read in the meantime already lists the id.
        onPutFavorite(videoId);
        return super.putFavourites(videoId, new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                success.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The id is removed before the caller's error listener runs, so inside that
                // listener the cache no longer holds it; this is the reverse of the order in the
                // delete methods.
                onDeleteFavorite(videoId);
                error.onErrorResponse(volleyError);
            }
        });
    }

    @Override
    public String putWatchList(String videoId, Response.Listener<WatchlistResponse> success, Response.ErrorListener error) {
        // Same rollback as putFavourites: add now, and on error remove the id before notifying the
        // caller.
        onPutWatchList(videoId);
        return super.putWatchList(videoId, new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                success.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onDeleteWatchList(videoId);
                error.onErrorResponse(volleyError);
            }
        });
    }

    @Override
    public void deleteFavourites(Callback callback) {
        // Removed before the request. On failure the caller's callback runs first and the id is
        // added back afterwards, so inside onFailure the cache still lacks it. The id added back
        // is the one the request deleted, whatever videoId is when the failure arrives.
        final String deletedVideoId = videoId;
        onDeleteFavorite(videoId);
        super.deleteFavourites(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
                onPutFavorite(deletedVideoId);
            }
        });
    }

    @Override
    public void deleteWatchList(Callback callback) {
        // Same order as deleteFavourites: remove now, notify the caller on failure, then restore
        // the deleted id.
        final String deletedVideoId = videoId;
        onDeleteWatchList(videoId);
        super.deleteWatchList(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
                onPutWatchList(deletedVideoId);
            }
        });
    }

    @Override
    public void getFavourites(Response.Listener<FavouritesResponse> success, Response.ErrorListener error) {
        // When cached, the success listener runs at once on the calling thread with a response
        // built from the local ids, and the error listener is never called.
        if (isCachedFavorite()) {
            success.onResponse(getFavouritesResponseFromCache());
        } else {
            super.getFavourites(new Response.Listener<FavouritesResponse>() {
                @Override
                public void onResponse(FavouritesResponse response) {
                    // The caller sees the server response before it is cached; an empty list is
                    // not cached, so the next call goes to the network again.
                    success.onResponse(response);
                    onCacheFavourites(response);
                }
            }, error);
        }
    }

    @Override
    public void getWatchList(Response.Listener<WatchlistResponse> success, Response.ErrorListener error) {
        // Same flow as getFavourites, for the watchlist.
        if (isCachedWatchList()) {
            success.onResponse(getWatchListResponseFromCache());
        } else {
            super.getWatchList(new Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {
                    success.onResponse(response);
                    onCacheWatchList(response);
                }
            }, error);
        }
    }

    /**
     * Builds a response whose entries carry only the id strings, through BrowseResponse(String).
     * The in-memory path follows the HashSet's iteration order, so the order the server returned
     * is not kept.
     */
    private FavouritesResponse getFavouritesResponseFromCache() {
        if (isFavoriteCacheCreated()) {
            FavouritesResponse result = new FavouritesResponse();
            List<BrowseResponse> responses = new ArrayList<>();
            Set<String> set = cacheFavorite.get();
            Log.d(TAG, "getFavouritesResponseFromCache: size" + cacheFavorite.get().size());
            for (String videoId : set) {
                responses.add(new BrowseResponse(videoId));
                Log.d(TAG, "getFavouritesResponseFromCache: " + videoId);
            }
            result.responses = responses;
            return result;
        } else {
            // The in-memory cache was collected, fall back to the shared preferences
            String[] videoIdsFromCache = browseSharedPreferences.getFavoriteVideoIds();
            FavouritesResponse result = new FavouritesResponse();
            Set<BrowseResponse> set = new HashSet<>();
            Log.d(TAG, "getFavouritesResponseFromCache: sharePreferences");
            // Blank ids are skipped; entries are gathered in a HashSet and then copied into the
            // result list.
            for (String videoId : videoIdsFromCache) {
                if (!TextUtils.isEmpty(videoId)) {
                    set.add(new BrowseResponse(videoId));
                    Log.d(TAG, "getFavouritesResponseFromCache: sharePreferences" + videoId);
                }
            }
            result.responses = new ArrayList<>();
            result.responses.addAll(set);
            return result;
        }
    }

    private WatchlistResponse getWatchListResponseFromCache() {
        if (isWatchCacheCreated()) {
            WatchlistResponse result = new WatchlistResponse();
            List<BrowseResponse> responses = new ArrayList<>();
            Set<String> set = cacheWatchlist.get();
            Log.d(TAG, "getWatchListResponseFromCache: size" + cacheWatchlist.get().size());
            for (String videoId : set) {
                responses.add(new BrowseResponse(videoId));
                Log.d(TAG, "getWatchListResponseFromCache: " + videoId);
            }
            result.responses = responses;
            return result;
        } else {
            // Preferences fallback, built the same way as in getFavouritesResponseFromCache.
            String[] videoIdsFromCache = browseSharedPreferences.getWatchlistVideoIds();
            WatchlistResponse result = new WatchlistResponse();
            Set<BrowseResponse> set = new HashSet<>();
            Log.d(TAG, "getWatchListResponseFromCache:  ");
            for (String videoId : videoIdsFromCache) {
                if (!TextUtils.isEmpty(videoId)) {
                    set.add(new BrowseResponse(videoId));
                    Log.d(TAG, "getWatchListResponseFromCache: sharePreferences" + videoId);
                }
            }
            result.responses = new ArrayList<>();
            result.responses.addAll(set);
            return result;
        }
    }

    /**
     * False once the collector has cleared the soft reference; callers then read and write the
     * preferences store instead.
     */
    protected boolean isFavoriteCacheCreated() {
        return cacheFavorite != null && cacheFavorite.get() != null;
    }

    private boolean isWatchCacheCreated() {
        return cacheWatchlist != null && cacheWatchlist.get() != null;
    }

    public boolean isCachedWatchList() {
        return isCachedWatchList;
    }

    public boolean isCachedFavorite() {
        return isCachedFavorite;
    }

    /**
     * With the set present, the whole set is written back to preferences so both stores hold the
     * same ids; without it, only this one id is removed from preferences.
     */
    private void onDeleteWatchList(String videoId) {
        if (isWatchCacheCreated()) {
            cacheWatchlist.get().remove(videoId);
            browseSharedPreferences.updateWatchlistVideo(cacheWatchlist.get());
        } else {
            browseSharedPreferences.deleteWatchVideo(videoId);
        }
    }

    private void onDeleteFavorite(String videoId) {
        if (isFavoriteCacheCreated()) {
            cacheFavorite.get().remove(videoId);
            browseSharedPreferences.updateFavoriteVideo(cacheFavorite.get());
        } else {
            browseSharedPreferences.deleteFavoriteVideo(videoId);
        }
    }

    /**
     * Adding an id that is already present leaves the HashSet unchanged before the set is written
     * to preferences.
     */
    private void onPutWatchList(String videoId) {
        if (isWatchCacheCreated()) {
            cacheWatchlist.get().add(videoId);
            browseSharedPreferences.updateWatchlistVideo(cacheWatchlist.get());
        } else {
            browseSharedPreferences.putWatchlistVideo(videoId);
        }
    }

    private void onPutFavorite(String videoId) {
        if (isFavoriteCacheCreated()) {
            cacheFavorite.get().add(videoId);
            browseSharedPreferences.updateFavoriteVideo(cacheFavorite.get());
        } else {
            browseSharedPreferences.putFavoriteVideo(videoId);
        }
    }

    /**
     * Replaces both stores with the ids of a server response. A null or empty response returns
     * before anything is cleared, so the old cache stays and the flag is not set.
     */
    private void onCacheFavourites(FavouritesResponse response) {
        if (response == null || response.responses.size() == 0) {
            return;
        }
        List<BrowseResponse> listResponse = response.responses;
        // The clear helper returns true only when the set still exists, so the refill and the flag
        // both depend on it.
        if (clearFavoriteSoftPreference()) {
            Log.d(TAG, "onCacheFavourites: size" + cacheFavorite.get().size());
            for (BrowseResponse browseResponse : listResponse) {
                String videoId;
                // Id choice: a non-zero videoId is used as is, e.g. 42 gives "42"; with videoId 0
                // the id comes from Utilities.getVideoIdFromSourceId, e.g. sourceVideoId 9001 is
                // passed as "9001". Empty results are dropped.
                if (browseResponse.videoId != 0) {
                    videoId = String.valueOf(browseResponse.videoId);
                } else {
                    videoId = Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                }
                if (!TextUtils.isEmpty(videoId)) {
                    cacheFavorite.get().add(videoId);
                }
            }
            isCachedFavorite = true;
        }
        // Preferences are rewritten too, so they can serve reads if the set is collected later;
        // this step is skipped before setupContext.
        if (clearFavoriteSharePreference()) {
            for (BrowseResponse browseResponse : listResponse) {
                String videoId;
                if (browseResponse.videoId != 0) {
                    videoId = String.valueOf(browseResponse.videoId);
                } else {
                    videoId = Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                }

                if (!TextUtils.isEmpty(videoId)) {
                    browseSharedPreferences.putFavoriteVideo(videoId);
                }
            }
            // The flag turns true if either store took the ids.
            isCachedFavorite = true;
        }
    }

    /**
     * Same steps as onCacheFavourites, for the watchlist.
     */
    private void onCacheWatchList(WatchlistResponse response) {
        if (response == null || response.responses.size() == 0) {
            return;
        }
        Log.d(TAG, "onCacheWatchList: ");
        List<BrowseResponse> listResponse = response.responses;
        if (clearWatchlistSoftPreference()) {
            Log.d(TAG, "onCacheWatchList: size " + cacheWatchlist.get().size());
            for (BrowseResponse browseResponse : listResponse) {
                String videoId;
                if (browseResponse.videoId != 0) {
                    videoId = String.valueOf(browseResponse.videoId);
                } else {
                    videoId = Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                }
                if (!TextUtils.isEmpty(videoId)) {
                    cacheWatchlist.get().add(videoId);
                }
            }
            isCachedWatchList = true;
        }
        if (clearWatchlistSharePreference()) {
            for (BrowseResponse browseResponse : listResponse) {
                String videoId;
                if (browseResponse.videoId != 0) {
                    videoId = String.valueOf(browseResponse.videoId);
                } else {
                    videoId = Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                }

                if (!TextUtils.isEmpty(videoId)) {
                    browseSharedPreferences.putWatchlistVideo(videoId);
                }

            }
            isCachedWatchList = true;
        }
    }

    /**
     * Drops both lists from both stores and clears the flags, so the next getFavourites and
     * getWatchList go to the network and refill the cache.
     */
    public void resetCache() {
        Log.d(TAG, "resetCache: ");
        isCachedWatchList = false;
        isCachedFavorite = false;
        clearFavoriteSharePreference();
        clearWatchlistSharePreference();
        clearWatchlistSoftPreference();
        clearFavoriteSoftPreference();
    }

    /**
     * Each clear helper returns whether its store existed; onCacheWatchList and onCacheFavourites
     * use that result to decide whether to fill it.
     */
    private boolean clearWatchlistSoftPreference() {
        if (cacheWatchlist != null && cacheWatchlist.get() != null) {
            cacheWatchlist.get().clear();
            Log.d(TAG, "resetCache: cacheWatchlist");
            return true;
        }
        return false;
    }

    private boolean clearFavoriteSoftPreference() {
        if (cacheFavorite != null && cacheFavorite.get() != null) {
            cacheFavorite.get().clear();
            Log.d(TAG, "resetCache: cacheFavorite");
            return true;
        }
        return false;
    }

    private boolean clearWatchlistSharePreference() {
        if (browseSharedPreferences != null) {
            browseSharedPreferences.clearCacheWatchList();
            return true;
        }
        return false;
    }

    private boolean clearFavoriteSharePreference() {
        if (browseSharedPreferences != null) {
            browseSharedPreferences.clearCacheFavorite();
            return true;
        }
        return false;
    }
}
