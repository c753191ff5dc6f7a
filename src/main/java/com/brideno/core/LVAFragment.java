package com.brideno.core;

import android.support.v4.app.Fragment;

/**
 * The base of every screen of the app.
 */
public class LVAFragment extends Fragment {

    /**
     * Whether this screen is a main tab that must show the sign-in first.
     */
    public boolean isShowLoginScreen() {
        return false;
    }
}
