/*
 * Hosts the browse screen: a tab strip above a pager with up to three pages. Favourites and
 * watchlist appear only when their features are enabled, and downloads always comes last.
 * onCreateView builds the tabs and counts them in numberItemTab. The pager adapter is built only
 * when the enter animation ends, plus 200 ms. Listeners then keep the tabs and pages in step. The
 * requested start index is shifted to skip hidden tabs. When the fragment is destroyed, the
 * activity goes back to full-sensor orientation.
 */
package com.brideno.browse;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;

public class BrowseFragment extends LVAFragment implements View.OnClickListener {

    /**
     * Argument key for the requested tab index. The index is counted as if all three tabs were
     * shown.
     */
    private static final String POSITION = "position";
    private ViewPager viewPager;
    /**
     * Number of tabs actually shown, from 1 to 3. onCreateView sets it, and getRealPosition and
     * the offscreen page limit read it.
     */
    private int numberItemTab;
    private TabLayout tabLayout;

    public static BrowseFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        // Falls back to loading the nextAnim resource. If there is still no animation, no listener
        // is attached and the pager setup below does not run.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(this.getContext(), nextAnim);
        }
        if (animation != null && enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        // The Handler uses the current thread's looper, which is the main thread
                        // for animation callbacks. It delays the setup by 200 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A screen left in the meantime gets no pages.
                                if (!isAdded()) {
                                    return;
                                }
                                // Pages are added in the same order and under the same conditions
                                // as the tabs in onCreateView, so tab index i matches page index
                                // i.
                                PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());

                                //If Show favorites
                                if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
                                    adapter.add(FavouritesFragment.newInstance(), GetPropertiesApp.getFavoritesLabel());
                                }
                                //If Show watchlist
                                if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
                                    adapter.add(WatchlistFragment.newInstance(), GetPropertiesApp.getWatchlistLabel());
                                }
                                adapter.add(DownloadsFragment.newInstance(), GetPropertiesApp.getDownloadsLabel());

                                viewPager.setAdapter(adapter);
                                // The limit equals the page count, so every page stays alive while
                                // its neighbours are shown.
                                viewPager.setOffscreenPageLimit(numberItemTab);

                                int position = getRealPosition();
                                viewPager.setCurrentItem(position);

                                // Selection is kept in step both ways: a swipe selects the
                                // matching tab, and a tab tap scrolls the pager with animation.
                                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // getTabAt returns null for an index out of range. Indices
                                        // here stay in range because the tabs and pages match one
                                        // to one.
                                        tabLayout.getTabAt(position).select();
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });

                                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        int position = tab.getPosition();

                                        viewPager.setCurrentItem(position, true);
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                            }
                        }, 200L);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

    /**
     * Maps the requested index, counted over all three tabs, onto the tabs shown by subtracting
     * the hidden count, 3 - numberItemTab. Example: with both features off, numberItemTab is 1, so
     * a request for 2 (downloads) becomes 2 - 2 = 0. Index 0 passes through unchanged. Missing
     * arguments give 0, and a missing key also reads as 0.
     */
    private int getRealPosition() {

        if (getArguments() == null) {
            return 0;
        }
        int result = getArguments().getInt(POSITION);

        if (result > 0) {
            result = getArguments().getInt(POSITION) - (3 - numberItemTab);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the activity rotate freely again once this screen is gone.
        Activity activity = getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Starts at 1 for the downloads tab, which is always present.
        numberItemTab = 1;

        if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getFavoritesLabel()));
            numberItemTab++;
        }

        if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getWatchlistLabel()));
            numberItemTab++;
        }

        tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getDownloadsLabel()));

        // Needs the final numberItemTab, so the optional tabs must be counted before this call.
        final int position = getRealPosition();
        tabLayout.getTabAt(position).select();

        // The view with the support design id content inside this layout also gets the header
        // colour.
        View v = view.findViewById(android.support.design.R.id.content);

        tabLayout.setSelectedTabIndicatorColor(GetPropertiesApp.getTextHighlight());
        // Selected text uses the highlight colour here, but setupView runs afterwards and sets
        // both states to the normal colour.
        tabLayout.setTabTextColors(getNormalTextTab(), getSelectedColorTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());
        v.setBackgroundColor(getBackgroundColorHeaderBrowse());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    private void setupView(View view) {

        // Runs after onCreateView and replaces its tab text colours, so selected and unselected
        // text look the same.
        tabLayout.setTabTextColors(getNormalTextTab(), getNormalTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());


        // Each pass restyles the same strip, child 0 of the TabLayout, so the result matches a
        // single pass. That strip gets a 5x1 divider in the separator colour between tabs, with 50
        // px padding.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout tab = (LinearLayout) tabLayout.getChildAt(0);
            tab.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(GetPropertiesApp.getLindSeparate());
            drawable.setSize(5, 1);
            tab.setDividerPadding(50);
            tab.setDividerDrawable(drawable);
        }


        ImageView imgBack = (ImageView) view.findViewById(R.id.browse_back);
        imgBack.setBackgroundColor(getBackgroundColorHeaderBrowse());

        imgBack.setOnClickListener(this);
        imgBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more));
        imgBack.setColorFilter(GetPropertiesApp.getTextNormal());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.browse_back: {
                // Goes through the activity's back handling rather than FullScreenNavigator.
                getActivity().onBackPressed();
                break;
            }
        }
    }

    @ColorInt
    private int getSelectedColorTextTab() {

        return GetPropertiesApp.getTextHighlight();
    }

    /**
     * Unselected tab text colour: white in dark mode, grey #555555 otherwise.
     */
    @ColorInt
    private int getNormalTextTab() {
        int result;
        if (GetPropertiesApp.isDark) {
            result = Color.WHITE;
        }
        else {
            result = Color.parseColor("#555555");
        }

        return result;
    }

    /**
     * Header colour, used for the tab strip, the content view and the back button: near-black
     * #141414 in dark mode, white otherwise.
     */
    @ColorInt
    private int getBackgroundColorHeaderBrowse() {
        int result;
        if (GetPropertiesApp.isDark) {
            result = Color.parseColor("#141414");
        } else {
            result = Color.WHITE;
        }

        return result;
    }
}
