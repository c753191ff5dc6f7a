/*
 * Static fields hold the shared context, the activity, tabs and videos keyed by id, and the Volley
 * queue. MainActivity.onCreate sets them, and most helpers here dereference context, mainActivity
 * or requestQueue, so they can only run after that. Unlocked products live in the app's private
 * SharedPreferences under "UnlockedProducts". unlockProducts merges into that set, and the two
 * clear methods remove it. Network helpers send through requestQueue and only log their errors.
 */
package com.brideno.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.browse.AboutFragment;
import com.brideno.browse.BrowseFragment;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.modules.response.ProductResponse;
import com.brideno.core.purchase_screen.BaseSigninFragment;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SignOutHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's shared state, loaded once by MainActivity, and the helpers every screen uses.
 */
public class LVATabUtilities {
    /**
     * The application context, set in MainActivity.onCreate. Until then it is null, and helpers
     * that use it throw.
     */
    public static Context context;
    /**
     * Used for UI-thread work, dialogs, focus and the toolbar.
     */
    public static MainActivity mainActivity;
    public static HashMap<String, String> appProperties = new HashMap<>();
    public static HashMap<String, String> appBasicInfo = new HashMap<>();
    /**
     * Tabs by tab id. MainActivity.readAppData fills it, and pages look tabs up here by id.
     */
    public static HashMap<String, Tab> vidAppTabs = new HashMap<>();
    /**
     * Videos by video id, filled by MainActivity.readAppData. IntegrationPivotshare also adds
     * videos here, and browse pages filter their entries against its keys.
     */
    public static HashMap<String, Video> vidAppVideos = new HashMap<>();
    public static ArrayList<Tab> tabSearchResults = new ArrayList<>();
    public static ArrayList<Video> videoSearchResults = new ArrayList<>();
    public static Cache volleyCache;
    /**
     * Built over volleyCache and started in MainActivity.onCreate.
     */
    public static RequestQueue requestQueue;
    public static ViewPager viewPager;
    public static Typeface latoRegular;
    public static String userEmailAddress = "";
    public static String userPassword;
    public static String productBeingPurchased;
    public static boolean videoLoadingErrorAlreadyDisplayed = false;

    /**
     * The backend's base URL, ending with "/".
     */
    public static String getBackendUrl() {
        // Read from the string resource on each call. Callers append paths directly, such as "app"
        // or "customers/<id>/products".
        return context.getString(R.string.backend_url);
    }

    public static String getAppProperty(String key) {
        return appProperties.get(key);
    }

    /**
     * "VidApp", "Pivotshare", ... as the app data names it; "" before the data is in.
     */
    public static String getDataSource() {
        String dataSource = appBasicInfo.get("DataSource");
        // A missing key gives "" rather than null, so callers can compare without a null check.
        return dataSource != null ? dataSource : "";
    }

    public static float getScreenDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int[] getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation: width at index 0, height at index 1.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 56 dp at density 2.75 is 154 px, but 10 dp at 1.33 is 13.3, which
        // becomes 13.
        return (int) (dp * getScreenDensity());
    }

    /**
     * A round button of the given diameter, filled and ringed with the given colours, showing the
     * open arrow. The text becomes its tag.
     */
    public static ImageButton createRoundButton(String text, int size, int fill, int stroke) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(fill);
        // The stroke width of 2 is raw pixels, not dp.
        shape.setStroke(2, stroke);
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        button.setBackground(shape);
        button.setImageResource(R.drawable.open);
        button.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        // A quarter of the size on each side leaves the arrow half the diameter; for example, size
        // 80 gives padding 20 and a 40-pixel icon area.
        button.setPadding(size / 4, size / 4, size / 4, size / 4);
        // The text is stored as the tag, not shown as a label.
        button.setTag(text);
        return button;
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        // Uses the platform's email pattern. An empty string does not match, and a null email
        // throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard() {
        View view = mainActivity.getCurrentFocus();
        // With nothing focused there is no keyboard window to hide, so nothing happens.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        // Focus is requested first, because showSoftInput acts on the view that has focus.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean searchViewAlreadyLoaded() {
        return TabLayoutNavigator.findFragment("SearchView") != null;
    }

    public static boolean detailsScreenAlreadyLoaded() {
        return TabLayoutNavigator.findFragment("DetailsScreen") != null;
    }

    public static boolean purchaseScreenAlreadyLoaded() {
        // Unlike the two checks above, this one looks in the activity's own fragment manager, not
        // in TabLayoutNavigator.
        return mainActivity.getSupportFragmentManager().findFragmentByTag("PurchaseScreen") != null;
    }

    public static void removeFragmentFromCurrentViewPagerTab(String tag) {
        TabLayoutNavigator.remove(tag);
    }

    /**
     * Rebuilds the view of the main tab at this position, once its data has changed.
     */
    public static void detachAndAttachFragment(final int tabPosition) {
        // Posted to the UI thread, so it may be called from network callbacks.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = TabLayoutNavigator.getFragment(tabPosition);
                // A null fragment, or one not added yet, is skipped.
                if (fragment != null && fragment.isAdded()) {
                    FragmentManager manager = fragment.getFragmentManager();
                    // Detaching and then attaching destroys the view and recreates it, so it is
                    // rebuilt from the new data. commitNow runs both steps at once, and
                    // AllowingStateLoss lets them run after the state has been saved.
                    manager.beginTransaction().detach(fragment).commitNowAllowingStateLoss();
                    manager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
                }
            }
        });
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The menu button opens the navigation menu: Favourites, Watchlist, Downloads, About, and
     * Sign in or Sign out.
     */
    public static void clickOnMenuIcon(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the menu opens, so the last entry matches the current sign-in state.
                // The dialog handler uses this captured value.
                final boolean signedIn = Utilities.userIsSignedIn();
                // The order here is what the handler's which indexes: 0 favourites, 1 watchlist, 2
                // downloads, 3 About, 4 sign in or out.
                String[] entries = {GetPropertiesApp.getFavoritesLabel(), GetPropertiesApp.getWatchlistLabel(), GetPropertiesApp.getDownloadsLabel(), "About", signedIn ? "Sign out" : "Sign in"};
                new AlertDialog.Builder(mainActivity).setItems(entries, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (which < 3) {
                            // which, from 0 to 2, is passed unchanged to
                            // BrowseFragment.newInstance.
                            FullScreenNavigator.open(BrowseFragment.newInstance(which), "BrowseFragment");
                        } else if (which == 3) {
                            FullScreenNavigator.open(AboutFragment.newInstance(), "AboutFragment");
                        } else if (signedIn) {
                            SignOutHandler.signOut();
                        } else {
                            FullScreenNavigator.open(BaseSigninFragment.newInstanceBackToPreviousScreenWhenSuccessApi(), "SignIn");
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * A nested screen shows its name in the toolbar in place of the title image.
     */
    public static void showBackIconAndTitle(String name) {
        TextView titleText = mainActivity.toolbar.findViewById(R.id.title_text);
        titleText.setText(name);
        titleText.setVisibility(View.VISIBLE);
        // The title image is hidden so the text takes its place.
        mainActivity.toolbar.findViewById(R.id.title_image).setVisibility(View.GONE);
    }

    public static String getLocalizedString(String text) {
        return text;
    }

    private static SharedPreferences getPreferences() {
        // Private preferences named after the package. They hold the UnlockedProducts,
        // ExternalCustomerID and PivotshareSubscriptions keys used here.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static Set<String> getUnlockedProducts() {
        // Gives an empty set when nothing is stored.
        return getPreferences().getStringSet("UnlockedProducts", new HashSet<String>());
    }

    /**
     * Keeps the signed-in customer's products; the videos they unlock open at once.
     */
    public static void unlockProducts(List<ProductResponse> products) {
        // The set from getStringSet must not be changed in place, so it is copied. New ids are
        // added to the stored ones, so unlocking never removes an id.
        Set<String> ids = new HashSet<>(getUnlockedProducts());
        // With null products the stored set is just written back unchanged.
        if (products != null) {
            for (ProductResponse product : products) {
                // Ids are stored as decimal strings; for example, source product id 1234 becomes
                // "1234".
                ids.add(String.valueOf(product.getSourceProductId()));
            }
        }
        getPreferences().edit().putStringSet("UnlockedProducts", ids).apply();
    }

    public static void clearUnlockProducts() {
        getPreferences().edit().remove("UnlockedProducts").apply();
    }

    public static void clearUnlockProductsForPivotshare() {
        // Unlike clearUnlockProducts, this also removes PivotshareSubscriptions, in the same edit.
        getPreferences().edit().remove("UnlockedProducts").remove("PivotshareSubscriptions").apply();
    }

    /**
     * Asks the backend for the signed-in customer's products, unlocks them and tells the screens.
     */
    public static void updateRentalIAPStatusesFromVidappServer() {
        String customerId = getPreferences().getString("ExternalCustomerID", "");
        // With no stored ExternalCustomerID, no request is sent.
        if (customerId.isEmpty()) {
            return;
        }
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, getBackendUrl() + "customers/" + customerId + "/products", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Gson parses the JSON into LoginResponse, and only its products list is used.
                LoginResponse products = new com.google.gson.Gson().fromJson(response.toString(), LoginResponse.class);
                unlockProducts(products.getProducts());
                // Runs after unlockProducts; apply updates the in-memory preferences at once, so
                // the new ids can already be read.
                Utilities.sendActionUnlockVideos();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the stored products are left as they were.
                Log.e("BRIDENO", "updateRentalIAPStatusesFromVidappServer: " + error);
            }
        }));
    }

    /**
     * VHX gives no download address here, so the task is started with none and reports the
     * error.
     */
    public static void downloadVHXVideo(String videoId, AsyncTask<String, Integer, String> task) {
        task.execute("");
    }
}
