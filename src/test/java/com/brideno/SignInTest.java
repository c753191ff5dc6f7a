/*
 * Covers email-only sign-in from the locked Members tab and from the menu, the email-and-password
 * form on a purchase screen, the refusal each path shows, and sign-out. The UI tests fill fields
 * and click, then call waitForDialog, because the login answer arrives later and TestApp.waitFor
 * polls until a condition holds. login() skips the UI and calls LoginCustomer directly to see
 * which Callback method fires. locks() walks the view tree and counts visible lock icons to tell
 * whether content is locked. The stub backend is restarted before each test because some tests
 * stop it or replace it with a server that returns 502.
 */
package com.brideno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.purchase_screen.PurchaseScreen3;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.refactor.requestApi.LoginCustomer;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in with email (a locked main tab or the menu), with email and password (the purchase
 * screen), and sign out (the menu). Ann owns product 501, which locks the paid videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Restarted before every test rather than once per class, because two of the tests stop it
     * midway.
     */
    @Before public void backend() throws Exception { TestApp.startBackend("stubs/app-data.json"); }
    @AfterClass public static void stop() throws Exception { TestApp.stopBackend(); }

    @Test
    public void signInWithEmailFromTheMenuUnlocksAndClosesTheLockedTabsSignIn() {
        MainActivity activity = TestApp.launch();
        View pager = activity.findViewById(R.id.view_pager_main);
        // While signed out, the pager shows at least one lock icon.
        assertTrue(locks(pager) > 0);
        // Selecting Members first puts the tab's sign-in container on screen; the menu's Sign in
        // then opens a separate SignIn fragment in the full-screen container.
        showMembersTab(activity);
        menu(activity, "Sign in");
        View signIn = activity.getSupportFragmentManager().findFragmentByTag("SignIn").getView();
        assertTrue(signIn.getParent() == activity.findViewById(R.id.full_screen_container));
        emailSignIn(signIn, "ann@example.com");
        waitForDialog("Successful login!\nAll of your content has been unlocked!");
        // A successful sign-in removes the SignIn fragment, clears every lock and hides the
        // Members tab's sign-in container.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignIn"));
        assertEquals(0, locks(pager));
        assertFalse(activity.findViewById(R.id.loginContainer).isShown());
    }

    @Test
    public void emailSignInRefusalsEachGetTheirDialog() throws Exception {
        MainActivity activity = TestApp.launch();
        View signIn = showMembersTab(activity);
        // Empty and domain-less emails are refused locally with the same dialog; the first dialog
        // is dismissed so that dialogText reads the new one.
        emailSignIn(signIn, "");
        assertEquals("Please enter a valid email address.\nOK\n", TestApp.dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        emailSignIn(signIn, "ann@example");
        assertEquals("Please enter a valid email address.\nOK\n", TestApp.dialogText());
        // An unknown email does reach the backend, which answers that no user was found.
        emailSignIn(signIn, "zed@example.com");
        waitForDialog("No user found!");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the connectivity check fail before any request is
        // sent; the saved NetworkInfo is restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        emailSignIn(signIn, "ann@example.com");
        assertTrue(TestApp.dialogText().startsWith("Can't connect to the internet."));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the backend stopped, the request fails with the generic error dialog, the user
        // stays signed out and the sign-in area stays visible.
        TestApp.stopBackend();
        emailSignIn(signIn, "ann@example.com");
        waitForDialog("Error\nSomething went wrong.");
        assertFalse(Utilities.userIsSignedIn());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginContainer).getVisibility());
    }

    @Test
    public void signInWithEmailAndPasswordOnThePurchaseScreen() {
        MainActivity activity = TestApp.launch();
        ViewGroup form = openPurchaseScreen(activity);
        // Fills the password form on video 103's purchase screen; success closes that screen and
        // unlocks the pager.
        passwordSignIn(form, "ann@example.com", "secret");
        waitForDialog("Successful login!\nAll of your content has been unlocked!");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PurchaseScreen"));
        assertEquals(0, locks(activity.findViewById(R.id.view_pager_main)));
    }

    @Test
    public void passwordSignInRefusalsEachGetTheirDialog() {
        MainActivity activity = TestApp.launch();
        ViewGroup form = openPurchaseScreen(activity);
        // An email made of a single space gets the empty-email dialog.
        passwordSignIn(form, " ", "secret");
        assertEquals("Please enter an email address!\nOK\n", TestApp.dialogText());
        passwordSignIn(form, "ann@example.com", "");
        assertEquals("Please enter your password before proceeding!\nOK\n", TestApp.dialogText());
        // A wrong password fails on the backend with the generic error; pressing OK then shows the
        // form again with the email kept.
        passwordSignIn(form, "ann@example.com", "wrong");
        waitForDialog("Error\nSomething went wrong.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // OK gives the form back, the email kept.
        form = activity.getSupportFragmentManager().findFragmentByTag("PurchaseScreen").getView().findViewById(R.id.ll_purchase_sign_element);
        assertEquals("ann@example.com", ((EditText) form.getChildAt(0).findViewById(R.id.edit_text_content)).getText().toString());
        assertFalse(Utilities.userIsSignedIn());
    }

    @Test
    public void refusedSignInsReachOnFailureWithTheirMessageAndKeepNothing() throws Exception {
        TestApp.launch();
        // userPassword is static, so customerLogin sends it with this request, and the stub
        // refuses it through onFailure with the message Wrong password.
        LVATabUtilities.userPassword = "wrong";
        assertEquals("Wrong password", login("ann@example.com"));
        assertFalse(Utilities.userIsSignedIn());
        assertTrue(LVATabUtilities.getUnlockedProducts().isEmpty());
        // A password goes with its own request only: an email-only sign-in after it sends none.
        assertEquals("signed in", login("ann@example.com"));

        TestApp.stopBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(502, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            // A 502 reaches onFailure with a message that names the status.
            assertEquals("Login request failed with HTTP 502", login("ben@example.com"));
        } finally {
            server.stop(0);
        }
        // Once the 502 server stops, nothing listens on the port, so the call fails to connect.
        assertTrue(login("ben@example.com").startsWith("Failed to connect"));
        // Neither failed attempt changed the stored email left by the last successful sign-in.
        assertEquals("ann@example.com", Utilities.getCustomerEmail());
    }

    @Test
    public void signOutLocksTheVideosShowsTheSignInAndDeletesDownloads() throws Exception {
        MainActivity activity = TestApp.launch();
        emailSignIn(showMembersTab(activity), "ann@example.com");
        waitForDialog("Successful login!");
        View pager = activity.findViewById(R.id.view_pager_main);
        assertEquals(0, locks(pager));
        assertFalse(activity.findViewById(R.id.loginContainer).isShown());
        // A file named after video 103 in filesDir is treated as that video's download, which
        // sign-out must delete.
        File download = new File(activity.getFilesDir(), "103");
        assertTrue(download.createNewFile());
        menu(activity, "Sign out");
        assertTrue(locks(pager) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginContainer).getVisibility());
        // After sign-out, the Members tab's container holds a PurchaseScreen3 again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loginContainer) instanceof PurchaseScreen3);
        assertFalse(download.exists());
    }

    @Test
    public void signOutClearsTheCustomerProductsPurchaseRecordsAndCachedLists() {
        MainActivity activity = TestApp.launch();
        assertEquals("signed in", login("ann@example.com"));
        // as the Favourites page does
        final CacheBrowseRepository lists = (CacheBrowseRepository) BrowseRepository.getInstance();
        // Fetching favourites through the repository, as that page does, fills its cache; waitFor
        // blocks until isCachedFavorite is true, so the sign-out check starts from a filled cache.
        lists.getFavourites(new com.android.volley.Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
            }
        }, null);
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return lists.isCachedFavorite();
            }
        });
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Seeds the purchase records that sign-out must remove; apply() updates the in-memory
        // values at once, so the later reads see them.
        preferences.edit().putString("PurchasesAlreadyMade", "501").putBoolean("AlreadyMadeAPurchase", true).putLong("DateInAppPurchasesLastUpdated", 1).apply();
        menu(activity, "Sign out");
        // The customer strings may remain as empty values, but the purchase keys must be removed
        // outright.
        for (String key : new String[]{"CustomerEmail", "ExternalCustomerID", "CustomerName"}) {
            assertEquals(key, "", preferences.getString(key, ""));
        }
        for (String key : new String[]{"UnlockedProducts", "PurchasesAlreadyMade", "AlreadyMadeAPurchase", "DateInAppPurchasesLastUpdated"}) {
            assertFalse(key, preferences.contains(key));
        }
        assertFalse(lists.isCachedFavorite());
    }

    /**
     * Signs in through LoginCustomer as the email sign-in does; "signed in" or onFailure's message.
     */
    private static String login(String email) {
        // customerLogin takes the email from this static field rather than from a parameter.
        LVATabUtilities.userEmailAddress = email;
        // A one-element array lets the anonymous callback set the result. null means no answer has
        // come yet, which is what waitFor polls on.
        final String[] outcome = new String[1];
        LoginCustomer.customerLogin(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                outcome[0] = "signed in";
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                outcome[0] = t.getMessage();
            }
        });
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    /**
     * Selects the Members tab, locked until sign-in, and returns its sign-in screen.
     */
    private static View showMembersTab(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tab_layout_main)).getTabAt(3).select();
        TestApp.idle();
        // loginContainer is the Members tab's sign-in area, which stays shown while content is
        // locked.
        return activity.findViewById(R.id.loginContainer);
    }

    private static void emailSignIn(View signIn, String email) {
        ((EditText) signIn.findViewById(R.id.input_email)).setText(email);
        // Continue sends the email sign-in. idle() runs the local checks, but an answer from the
        // backend still needs waitForDialog.
        signIn.findViewById(R.id.continue_button).performClick();
        TestApp.idle();
    }

    /**
     * The purchase screen of the paid video 103, as a signed-out search result opens it; returns
     * its sign-in form: email, password, Continue.
     */
    private static ViewGroup openPurchaseScreen(MainActivity activity) {
        // 103 is a paid video, so the handler opens its purchase screen rather than the
        // no-products dialog.
        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(LVATabUtilities.vidAppVideos.get("103"));
        TestApp.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("PurchaseScreen").getView().findViewById(R.id.ll_purchase_sign_element);
    }

    /**
     * The form's children are found by position: 0 is the email, 1 the password and 2 Continue, so
     * reordering the layout breaks these lookups.
     */
    private static void passwordSignIn(ViewGroup form, String email, String password) {
        ((EditText) form.getChildAt(0).findViewById(R.id.edit_text_content)).setText(email);
        ((EditText) form.getChildAt(1).findViewById(R.id.edit_text_content)).setText(password);
        form.getChildAt(2).performClick();
        TestApp.idle();
    }

    private static void menu(MainActivity activity, String entry) {
        activity.toolbar.findViewById(R.id.menu_button).performClick();
        TestApp.idle();
        // The menu is an AppCompat AlertDialog; every entry whose text equals the label is
        // clicked, with null passed as the view.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        TestApp.idle();
    }

    /**
     * Waits until the newest dialog's text begins with the given text, so callers can leave out
     * trailing parts such as the OK button label.
     */
    private static void waitForDialog(final String text) {
        TestApp.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return TestApp.dialogText().startsWith(text);
            }
        });
    }

    /**
     * The lock icons shown under the view.
     */
    private static int locks(View view) {
        // A view counts only if it is a visible lock icon. The loop condition checks the parent's
        // visibility on each pass, so a lock inside a GONE page adds nothing.
        int count = view.getVisibility() == View.VISIBLE && view.getId() == R.id.lockIcon ? 1 : 0;
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += locks(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
