package com.brideno.refactor.navigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Shows screens over the whole window, on the activity's back stack. Each opens with an enter
 * animation: BrowseFragment builds its pages when that animation ends.
 */
public class FullScreenNavigator {

    public static void open(Fragment fragment, String tag) {
        LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, 0, 0, 0)
                .add(R.id.full_screen_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public static void back() {
        LVATabUtilities.mainActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds the fragment's view again.
     */
    public static void refreshFragment(Fragment fragment) {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            manager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        }
    }
}
