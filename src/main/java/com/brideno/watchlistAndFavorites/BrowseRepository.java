package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.google.gson.Gson;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

/**
 * The signed-in customer's favourites and watchlist on the backend: gets and puts through Volley,
 * deletes through Retrofit. The customer is the one whose id Utilities.saveExternalCustomerID
 * saved; every answer arrives on the main thread.
 */
public class BrowseRepository {

    protected static final String TAG = "BrowseRepository";
    private static BrowseRepository instance;

    /**
     * The video that deleteFavourites and deleteWatchList remove.
     */
    private String videoId;
    private Context context;
    private BrowseService browseService;
    private Gson gson = new Gson();

    protected BrowseRepository(String videoId) {
        this.videoId = videoId;
    }

    public static BrowseRepository getInstance() {
        return getInstance(null);
    }

    /**
     * The one shared instance is the caching repository. The id is used only when it is created;
     * setVideoId moves it afterwards.
     */
    public static BrowseRepository getInstance(String videoId) {
        if (instance == null) {
            instance = new CacheBrowseRepository(videoId);
            instance.setupContext(LVATabUtilities.context);
        }
        return instance;
    }

    /**
     * Off a device Retrofit calls back on OkHttp's thread, so its callbacks are posted to the main
     * looper, where Volley delivers too.
     */
    public void setupContext(Context context) {
        this.context = context;
        final Handler handler = new Handler(Looper.getMainLooper());
        browseService = new Retrofit.Builder()
                .baseUrl(LVATabUtilities.getBackendUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(BrowseService.class);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void getFavourites(Response.Listener<FavouritesResponse> success, Response.ErrorListener error) {
        request(Request.Method.GET, getCustomerUrl() + "/favourites", FavouritesResponse.class, success, error);
    }

    public void getWatchList(Response.Listener<WatchlistResponse> success, Response.ErrorListener error) {
        request(Request.Method.GET, getCustomerUrl() + "/watchlist", WatchlistResponse.class, success, error);
    }

    /**
     * Returns the request's tag. The answer is the updated list.
     */
    public String putFavourites(String videoId, Response.Listener<FavouritesResponse> success, Response.ErrorListener error) {
        return request(Request.Method.PUT, getCustomerUrl() + "/favourites/" + videoId, FavouritesResponse.class, success, error);
    }

    public String putWatchList(String videoId, Response.Listener<WatchlistResponse> success, Response.ErrorListener error) {
        return request(Request.Method.PUT, getCustomerUrl() + "/watchlist/" + videoId, WatchlistResponse.class, success, error);
    }

    /**
     * Any answer from the server, an error status included, reaches onResponse; onFailure gets only
     * a request that found no server.
     */
    public void deleteFavourites(Callback callback) {
        browseService.deleteFavourites(getCustomerId(), videoId).enqueue(callback);
    }

    public void deleteWatchList(Callback callback) {
        browseService.deleteWatchList(getCustomerId(), videoId).enqueue(callback);
    }

    private String getCustomerId() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("ExternalCustomerID", "");
    }

    private String getCustomerUrl() {
        return LVATabUtilities.getBackendUrl() + "customers/" + getCustomerId();
    }

    /**
     * The URL is the request's tag.
     */
    private <T> String request(int method, String url, final Class<T> responseClass, final Response.Listener<T> success, Response.ErrorListener error) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                success.onResponse(gson.fromJson(response, responseClass));
            }
        }, error);
        request.setTag(url);
        LVATabUtilities.requestQueue.add(request);
        return url;
    }

    interface BrowseService {
        @DELETE("customers/{customerId}/favourites/{videoId}")
        Call<FavouritesResponse> deleteFavourites(@Path("customerId") String customerId, @Path("videoId") String videoId);

        @DELETE("customers/{customerId}/watchlist/{videoId}")
        Call<WatchlistResponse> deleteWatchList(@Path("customerId") String customerId, @Path("videoId") String videoId);
    }
}
