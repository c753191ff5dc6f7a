package com.brideno.refactor.navigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.BaseSigninFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main tabs, one fragment a page, and the screens opened over each of them. A tab's screens
 * are shown only while its page is the current one.
 */
public class TabLayoutNavigator {
    private static List<LVAFragment> fragments;
    private static SparseArray<List<Fragment>> stacks = new SparseArray<>();

    public static void setFragments(List<LVAFragment> mainFragments) {
        fragments = mainFragments;
        stacks.clear();
    }

    public static boolean isNullFragments() {
        return fragments == null;
    }

    public static int getLengthFragments() {
        return fragments == null ? 0 : fragments.size();
    }

    public static Fragment getFragment(int position) {
        return fragments != null && position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    private static List<Fragment> getCurrentStack() {
        int position = LVATabUtilities.viewPager.getCurrentItem();
        if (stacks.get(position) == null) {
            stacks.put(position, new ArrayList<Fragment>());
        }
        return stacks.get(position);
    }

    private static FragmentManager getManager() {
        return LVATabUtilities.mainActivity.getSupportFragmentManager();
    }

    /**
     * Opens the fragment over the current main tab.
     */
    public static void add(Fragment fragment, String tag) {
        getManager().beginTransaction().add(R.id.tab_fragment_container, fragment, tag).commitAllowingStateLoss();
        getCurrentStack().add(fragment);
    }

    /**
     * The number of screens open over the current main tab.
     */
    public static int countFragments() {
        return getCurrentStack().size();
    }

    public static Fragment findFragment(String tag) {
        for (Fragment fragment : getCurrentStack()) {
            if (tag.equals(fragment.getTag())) {
                return fragment;
            }
        }
        return null;
    }

    public static void remove(String tag) {
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
            close(fragment);
        }
    }

    /**
     * Closes the top screen of the current main tab; false when there is none.
     */
    public static boolean back() {
        List<Fragment> stack = getCurrentStack();
        if (stack.isEmpty()) {
            return false;
        }
        close(stack.get(stack.size() - 1));
        return true;
    }

    private static void close(Fragment fragment) {
        getManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        getCurrentStack().remove(fragment);
        if (getCurrentStack().isEmpty()) {
            // Back on the main tab: its toolbar shows the app title again.
            ((TextView) LVATabUtilities.mainActivity.toolbar.findViewById(R.id.title_text)).setText(LVATabUtilities.appProperties.get("AppTitle"));
        }
    }

    /**
     * Shows only the screens of the selected page, and its sign-in when it needs one.
     */
    public static void onPageSelected(int position) {
        FragmentTransaction transaction = getManager().beginTransaction();
        for (int i = 0; i < stacks.size(); i++) {
            for (Fragment fragment : stacks.valueAt(i)) {
                if (stacks.keyAt(i) == position) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
        if (fragments.get(position).isShowLoginScreen()) {
            showLoginScreen(fragments.get(position));
        } else {
            LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.GONE);
        }
    }

    /**
     * A main tab locked until sign-in shows the email sign-in over its page while it is the
     * current one.
     */
    public static void showLoginScreen(Fragment fragment) {
        if (fragment != getFragment(LVATabUtilities.viewPager.getCurrentItem())) {
            return;
        }
        View loginContainer = LVATabUtilities.mainActivity.findViewById(R.id.loginContainer);
        loginContainer.setVisibility(View.VISIBLE);
        getManager().beginTransaction().replace(R.id.loginContainer, BaseSigninFragment.newInstanceInTab()).commitAllowingStateLoss();
    }

    public static void showAllLoginFragmentInsideMainTab() {
        onPageSelected(LVATabUtilities.viewPager.getCurrentItem());
    }
}
