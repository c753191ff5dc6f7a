/*
 * Drives the favourite and watchlist toggle buttons of a video detail screen through one shared
 * handler. getInstance hides each button the feature flags turn off, then, if at least one stays
 * visible, binds the video id, both buttons and the repository, and loads the current state with
 * setupButton. Two boolean flags mirror what the buttons show; a click reads them to choose
 * between a delete and a put request, flips the button at once and flips it back if the request
 * fails. Buttons are held by weak references, so the static instance does not keep the views
 * alive.
 */
package com.brideno.watchlistAndFavorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;

public class WatchlistAndFavoritesHandler
{
    private String videoId;
    /**
     * Mirror the state drawn on the buttons and change only in the check and uncheck methods; a
     * click reads them to choose delete or put.
     */
    private boolean isAddedFavorites, isAddedWatchList;
    /**
     * Single shared instance; each getInstance call with a visible button rebinds it to the newest
     * screen's buttons and video.
     */
    private static WatchlistAndFavoritesHandler instance;
    private WeakReference<ImageView> favoritesButton;
    private WeakReference<ImageView> watchListButton;
    private BrowseRepository repository;

    private WatchlistAndFavoritesHandler()
    {
    }

    public static WatchlistAndFavoritesHandler getInstance(String videoId, ImageView watchListButton, ImageView favoritesButton)
    {
        if (instance == null)
        {
            instance = new WatchlistAndFavoritesHandler();
        }
        if (!ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            favoritesButton.setVisibility(View.GONE);
        }
        if (!ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            watchListButton.setVisibility(View.GONE);
        }
        // If both buttons are hidden nothing is rebound, and the instance keeps the previous
        // video, buttons and state.
        if(watchListButton.getVisibility() != View.GONE || favoritesButton.getVisibility() != View.GONE){
            // setVideo runs before setupButton because the response listeners parse this field;
            // setVideoId prepares the repository that the load and click calls use.
            instance.setVideo(videoId);
            instance.setFavoritesButton(favoritesButton);
            instance.setWatchListButton(watchListButton);
            instance.setVideoId(videoId);
            instance.setupButton();
        }
        return instance;
    }

    public void setVideoId(String videoId)
    {
        // The repository is created once, from the first video id; later calls only point it at
        // the new id, which its delete calls use.
        if (repository == null)
        {
            repository = BrowseRepository.getInstance(videoId);
        }
        repository.setVideoId(videoId);
    }

    private void setupButton()
    {
        // If the repository answers from a cache, this listener may run at once, before the
        // watchlist request below is issued.
        repository.getFavourites(new Response.Listener<FavouritesResponse>()
        {
            @Override
            public void onResponse(FavouritesResponse response)
            {
                // Integer.valueOf throws NumberFormatException when the id is not a decimal
                // number, so ids reaching here must be numeric.
                int checkID = Integer.valueOf(videoId);
                // The first matching entry checks the button and returns; the source-id lookup
                // runs only when the video ids differ, e.g. id "42" matches an entry with videoId
                // 0 when vidAppVideos.get("42") has a source id equal to that entry's
                // sourceVideoId written as a string. No match leaves the button unchecked.
                for (BrowseResponse browseResponse : response.responses)
                {
                    // Match either by video id or by the source id of the video
                    if (checkID == browseResponse.videoId || LVATabUtilities.vidAppVideos.get("" + checkID).getSourceId().equals("" + browseResponse.sourceVideoId))
                    {
                        checkFavorite();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                }
                uncheckFavorite();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("Handler", "onErrorResponse: " + error);
                // A failed load shows the item as not added.
                uncheckFavorite();
            }
        });

        repository.getWatchList(new Response.Listener<WatchlistResponse>()
        {
            @Override
            public void onResponse(WatchlistResponse response)
            {
                // Same parse and matching as the favourites listener.
                int checkID = Integer.valueOf(videoId);
                for (BrowseResponse browseResponse : response.responses)
                {
                    if (checkID == browseResponse.videoId || LVATabUtilities.vidAppVideos.get("" + checkID).getSourceId().equals("" + browseResponse.sourceVideoId))
                    {
                        checkWatchList();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                }
                uncheckWatchList();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckWatchList();
            }
        });
    }

    private void setVideo(String videoId)
    {
        this.videoId = videoId;
    }

    private void setWatchListButton(ImageView watchListButton)
    {
        // The click listener is attached right away; the weak reference is only read later by the
        // check and uncheck methods.
        this.watchListButton = new WeakReference<>(watchListButton);
        this.watchListButton.get().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Signed-out users get only the dialog; the button and its flag stay as they were.
                if (!CheckoutApp.loggedIn())
                {
                    showSignInRequest();
                }
                else
                {
                    // The button state is toggled at once and reverted if the request fails
                    if (isAddedWatchList)
                    {
                        uncheckWatchList();
                        // No id is passed: the repository deletes its current video id, set by
                        // setVideoId.
                        repository.deleteWatchList(new Callback()
                        {
                            @Override
                            public void onResponse(Call call, retrofit2.Response response)
                            {
                                Log.e("Handler", "onResponse: " + response);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t)
                            {
                                // Restores the checked look after a failed delete.
                                checkWatchList();
                                Log.e("Handler", "onErrorResponse: " + t);
                            }
                        });
                    }
                    else
                    {
                        checkWatchList();
                        repository.putWatchList(videoId, new Response.Listener<WatchlistResponse>()
                        {
                            @Override
                            public void onResponse(WatchlistResponse response)
                            {
                                Log.e("Handler", "onResponse: " + response);
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                // Reverts the immediate check after a failed add.
                                uncheckWatchList();
                                Log.e("Handler", "onErrorResponse: " + error);
                            }
                        });
                    }
                }
            }
        });
    }

    private void showSignInRequest() {
        // The dialog uses the main activity as its context; the OK button's empty listener just
        // lets the dialog close.
        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Sorry, you're not signed in!")
                .setMessage("Please subscribe or login to schedule and track your workouts")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void setFavoritesButton(ImageView favoritesButton)
    {
        // Same click flow as the watchlist button, using the favourites calls.
        this.favoritesButton = new WeakReference<>(favoritesButton);
        this.favoritesButton.get().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!CheckoutApp.loggedIn())
                {
                    showSignInRequest();
                }
                else
                {
                    if (isAddedFavorites)
                    {
                        uncheckFavorite();
                        repository.deleteFavourites(new Callback()
                        {
                            @Override
                            public void onResponse(Call call, retrofit2.Response response)
                            {
                                Log.e("Handler", "onResponse: " + response);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t)
                            {
                                checkFavorite();
                                Log.e("Handler", "onErrorResponse: " + t);
                            }
                        });
                    }
                    else
                    {
                        checkFavorite();
                        repository.putFavourites(videoId, new Response.Listener<FavouritesResponse>()
                        {
                            @Override
                            public void onResponse(FavouritesResponse response)
                            {
                                Log.e("Handler", "onResponse: " + response);
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                uncheckFavorite();
                                Log.e("Handler", "onErrorResponse: " + error);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * The flag changes even when the view has been collected, so it keeps tracking the requested
     * state; only the drawing is skipped.
     */
    private void checkWatchList()
    {
        isAddedWatchList = true;
        if (watchListButton.get() != null)
        {
            watchListButton.get().setImageResource(R.drawable.in_watchlist);
            // Checked state uses the app's highlight color, unchecked state uses white.
            watchListButton.get().setColorFilter(GetPropertiesApp.getTextHighlight());
        }
    }

    private void uncheckWatchList()
    {
        isAddedWatchList = false;
        if (watchListButton.get() != null)
        {
            watchListButton.get().setImageResource(R.drawable.watchlist);
            watchListButton.get().setColorFilter(Color.WHITE);
        }
    }

    private void checkFavorite()
    {
        isAddedFavorites = true;
        if (favoritesButton != null && favoritesButton.get() != null) {
            // The feature flag picks between the heart icons and the favourites icons; the color
            // rule is the same for both.
            if (ConditionUsingFeature.checkFavouritesIconIsHeart())
            {
                favoritesButton.get().setImageResource(R.drawable.heart_black);
                favoritesButton.get().setColorFilter(GetPropertiesApp.getTextHighlight());
            }
            else
            {
                favoritesButton.get().setImageResource(R.drawable.in_favourites);
                favoritesButton.get().setColorFilter(GetPropertiesApp.getTextHighlight());
            }
        }
    }

    private void uncheckFavorite()
    {
        isAddedFavorites = false;
        if (favoritesButton.get() != null)
        {
            if (ConditionUsingFeature.checkFavouritesIconIsHeart())
            {
                favoritesButton.get().setImageResource(R.drawable.heart_white);
                favoritesButton.get().setColorFilter(Color.WHITE);
            }
            else
            {
                favoritesButton.get().setImageResource(R.drawable.favourites);
                favoritesButton.get().setColorFilter(Color.WHITE);
            }
        }
    }
}
