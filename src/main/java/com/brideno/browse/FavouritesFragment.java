/*
 * The favourites page. It gives the base page its drawable, empty-state text and tab name, and
 * loads through BrowseRepository.getFavourites. The answer's responses list goes to showVideos,
 * and errors go to the base page's onErrorResponse.
 */
package com.brideno.browse;

import android.os.Bundle;

import com.android.volley.Response;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.watchlistAndFavorites.BrowseRepository;

/**
 * The browse page listing the signed-in customer's favourites.
 */
public class FavouritesFragment extends BaseRepositoryBrowseFragment {

    public static FavouritesFragment newInstance() {

        // The bundle stays empty; this page reads no arguments.
        Bundle args = new Bundle();

        FavouritesFragment fragment = new FavouritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getDrawable() {
        return R.drawable.favourites;
    }

    @Override
    protected int getTextNoVideo() {
        return R.string.no_favourites;
    }

    @Override
    protected String getTabName() {
        return "Favourites";
    }

    @Override
    protected void loadVideos() {
        // Passing this as the error listener sends a failure to
        // BaseRepositoryBrowseFragment.onErrorResponse, which shows the empty state.
        BrowseRepository.getInstance().getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                showVideos(response.responses);
            }
        }, this);
    }
}
