/*
 * The watchlist page. It gives the base page its drawable, empty-state text and tab name, and
 * loads through BrowseRepository.getWatchList. The answer's responses list goes to showVideos, and
 * errors go to the base page's onErrorResponse.
 */
package com.brideno.browse;

import android.os.Bundle;

import com.android.volley.Response;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.watchlistAndFavorites.BrowseRepository;

/**
 * The browse page listing the signed-in customer's watchlist.
 */
public class WatchlistFragment extends BaseRepositoryBrowseFragment {

    public static WatchlistFragment newInstance() {

        // The bundle stays empty; this page reads no arguments.
        Bundle args = new Bundle();

        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getDrawable() {
        return R.drawable.watchlist;
    }

    @Override
    protected int getTextNoVideo() {
        return R.string.no_watchlist;
    }

    @Override
    protected String getTabName() {
        return "Watchlist";
    }

    @Override
    protected void loadVideos() {
        // Passing this as the error listener sends a failure to
        // BaseRepositoryBrowseFragment.onErrorResponse, which shows the empty state.
        BrowseRepository.getInstance().getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                showVideos(response.responses);
            }
        }, this);
    }
}
