package com.brideno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.MainActivity;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does here: the backend stand-in serving a data file, then the launcher
 * activity on Robolectric, waiting on the main looper for what arrives from the network.
 */
public class TestApp {
    private static Process backend;

    public static void startBackend(String dataFile) throws Exception {
        stopBackend();
        backend = new ProcessBuilder("python3", "stubs/backend.py", dataFile, "8089").redirectErrorStream(true).start();
        String banner = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        if (banner == null || !banner.startsWith("backend stand-in")) {
            throw new IllegalStateException("backend stand-in did not start: " + banner);
        }
    }

    public static void stopBackend() throws InterruptedException {
        if (backend != null) {
            backend.descendants().forEach(ProcessHandle::destroy);
            backend.destroy();
            backend.waitFor();
            backend = null;
        }
    }

    /**
     * Starts the launcher activity with the app's shared state as a new process has it, and waits
     * until the app data is shown or the time-out notice is up.
     */
    public static MainActivity launch() {
        LVATabUtilities.appProperties.clear();
        LVATabUtilities.appBasicInfo.clear();
        LVATabUtilities.vidAppTabs.clear();
        LVATabUtilities.vidAppVideos.clear();
        LVATabUtilities.tabSearchResults.clear();
        LVATabUtilities.videoSearchResults.clear();
        LVATabUtilities.userEmailAddress = "";
        LVATabUtilities.userPassword = null;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shared repository outlives a test's application (the app has only one).
        BrowseRepository repository = BrowseRepository.getInstance();
        repository.setupContext(LVATabUtilities.context);
        if (repository instanceof CacheBrowseRepository) {
            ((CacheBrowseRepository) repository).resetCache();
        }
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isDoneSetup || !dialogText().isEmpty();
            }
        });
        idle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown text views under the view, in layout order.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The latest dialog's texts, or "" when none is showing.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? screenText(dialog.getWindow().getDecorView()) : "";
    }
}
