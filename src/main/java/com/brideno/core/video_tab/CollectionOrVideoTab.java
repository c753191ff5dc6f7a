package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.AboutTab;
import com.brideno.core.Feature;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.WebTab;
import com.brideno.core.base.BaseAdapter;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFatory;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.tablet.UtilityTablet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that also acts as the row listener for its own adapter, so the per-row binding
 * callbacks can read this fragment's tab, tabItems and tabPosition.
 */
public class CollectionOrVideoTab extends LVAFragment implements CollectionOrVideoListener {
    /**
     * Key into LVATabUtilities.vidAppTabs. It must be set with setTabId before the view is
     * created, because a null or unknown id makes onCreateView restart the main activity instead
     * of building the tab.
     */
    public String tabId;
    public String templateId;
    /**
     * Resolved from tabId in onCreateView. Almost every other method dereferences it, so they may
     * only run after onCreateView has passed its early-return check.
     */
    private Tab tab;
    /**
     * Found only in the plain collection layout. setUpGridView and emptyFrameWithLoadingIcon clear
     * and refill it, so those paths need that layout and not the collection details one.
     */
    private LinearLayout mainLinearLayout;
    /**
     * Replaced by a new instance on each initAdapter call. The unlock/lock receiver notifies
     * whichever instance is current.
     */
    private BaseAdapter adapter;
    /**
     * Read only by DownloadTask. While it is false, the download callbacks also recolor the label
     * and running-time text views.
     */
    private boolean isItem3 = false;
    /**
     * Set through setParent. When true, onViewCreated leaves the toolbar's back icon and title
     * alone.
     */
    private boolean isParent = false;
    /**
     * A value of -1 means no position was handed in, and onCreateView then derives one from the
     * tab's own position string. It is passed on to nested tabs and to detachAndAttachFragment to
     * re-create this page.
     */
    private int tabPosition = -1;
    private boolean isAlertShown = false;
    /**
     * True for the main tab named "downloads". setUserVisibleHint uses it to reload the list each
     * time the page becomes visible.
     */
    private boolean isDownloadsTab = false;
    /**
     * Set from outside through setIsOnStartUp and cleared again once onViewCreated has run.
     */
    private boolean isOnStartUp = false;

    /**
     * Base font size in scaled units. onCreateView sets it to 18, and it is used only to size the
     * round navigation button.
     */
    private int labelFontSize;
    //size of the button to navigate to another view
    private int roundButtonWidth;
    /**
     * Number of remote child-tab fetches still outstanding in loadDataTabHorizontalScroll. Each
     * success or failure callback decrements it, and the callback that brings it to 0 rebuilds the
     * list.
     */
    public int countLoadData;
    private RecyclerView recyclerView;
    /**
     * Items currently bound to the adapter. Several paths replace the whole list. DownloadTask and
     * cancelVideoDownload index into it by position, so those indexes refer to whatever list is
     * held at that moment.
     */
    private ArrayList<TabItem> tabItems;
    private ImageView imgTabThumbnail;
    private RecyclerView recyclerVideo;
    private TabLayout tabInside;
    /**
     * Created lazily once and reused on every register call, so the same instance can later be
     * unregistered.
     */
    private UnlockOrLockVideos notificationUnlockVideos;

    private WebView webViewAbout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private NestedScrollView scrollWebView;
    private FrameLayout layoutCollectionDetails;
    private AppBarLayout appBarLayout;
    private TextView tx_no_video;
    /**
     * Debounce window in milliseconds used by isClickableValid to drop repeated taps.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;
    /**
     * Fixed view id given to both the arrow image and the round button, so setUpTabItem can find
     * and remove the previous one when a recycled row is bound again.
     */
    private static final int GO_TO_ANOTHER_VIEW_ARROW = 1221;
    /**
     * Starts at construction time, so isClickableValid also rejects any tap within the first 2000
     * ms after the fragment object is created.
     */
    private long mLastClickTime = System.currentTimeMillis();


    /**
     * Validates the tab, registers the unlock/lock receiver, derives tabPosition and the button
     * size, then inflates either the collection details layout or the plain layout and starts
     * whichever loading path the template needs. The returned view may hold only a spinner at
     * first, which later calls replace.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("BRIDENO", "CollectionOrVideoTab onCreateView TabId - " + tabId);

        // With no tabId, or with the tab missing from vidAppTabs, nothing can be drawn. The main
        // activity is finished and started again with its own intent after the request cache is
        // cleared, and a throwaway layout is returned so the framework still gets a view.
        if (tabId == null || LVATabUtilities.vidAppTabs.get(tabId) == null) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
            Intent intent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(intent);
            return viewGroup;
        }


        // Registered on every view creation and unregistered in onDestroyView, so registration
        // follows the view lifecycle rather than the fragment's.
        registerUnlockOrLockVideos();
        tab = LVATabUtilities.vidAppTabs.get(tabId);
        // Only derived when setTabPosition did not supply a value. When there are more fragments
        // than bottom icons, positions below the icon limit shift down by one. With a limit of 5
        // and 7 fragments, position "3" gives 2 and position "6" stays 6; with 4 fragments, "3"
        // stays 3. The position string is parsed with Integer.parseInt, which throws
        // NumberFormatException for non-numeric text.
        if (tabPosition == -1 && !TabLayoutNavigator.isNullFragments()) {
            if (TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                if (Integer.parseInt(tab.getPosition()) < LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                    tabPosition = (Integer.parseInt(tab.getPosition()) - 1);
                } else {
                    tabPosition = Integer.parseInt(tab.getPosition());
                }
            } else {
                tabPosition = Integer.parseInt(tab.getPosition());
            }
        }

        labelFontSize = 18;

        // Button width in pixels: 30 dp for small thumbnails, otherwise 2 × 18 = 36 dp. At a
        // density of 2.0 that is 60 px or 72 px.
        if (tab.getTemplateName().equals("Videos (Small Thumbnails)")) {
            roundButtonWidth = (int) (30 * LVATabUtilities.getScreenDensity());
        } else {
            roundButtonWidth = (int) (2 * labelFontSize * LVATabUtilities.getScreenDensity());
        }


        ViewGroup viewGroup;
        // Template ids "10", "11", "12" and "16" use the collection details screen. Every other
        // template uses the plain layout, whose list is built into mainLinearLayout.
        if ((tab.getTemplateId().equals("10")) || (tab.getTemplateId().equals("11")) || (tab.getTemplateId().equals("12")) || (tab.getTemplateId().equals("16"))) {
            /**
             * Collection Detail View
             * */
            viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_collection_details, container, false);
            setupCollectionDetailsLayout(viewGroup);

        } else {

            viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_collection_video, container, false);

            // Must be looked up before any of the three paths below, since each of them writes
            // into this layout directly or through setUpGridView.
            mainLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.mainLinearLayout);

            // The horizontal scroll template is checked first, then the main "downloads" tab (name
            // compared case-insensitively), and everything else falls through to the general
            // wait-for-videos path.
            if (tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                loadDataHorizontal();
            } else if (tab.getIsMainTab().equals("1") && tab.getName().toLowerCase().equals("downloads")) {
                isDownloadsTab = true;
                setUpGridView();
            } else {
                loadingDataTab(viewGroup);

            }
        }

        return viewGroup;
    }

    /**
     * Returns true when the list can be shown right away. For the horizontal scroll template on
     * the Pivotshare data source, it collects the child tabs that exist but have no items and
     * requests each one's media. It then returns false, and the callback that brings countLoadData
     * to 0 calls setUpGridView, which comes back here.
     */
    public boolean loadDataTabHorizontalScroll() {
        if (tab.getTemplateName().equals("Videos (Horizontal Scroll)") && LVATabUtilities.getDataSource().equals("Pivotshare")) {
            List<String> listCollections = new ArrayList<>();
            tabItems = tab.getItemList();
            for (TabItem tabItem : tabItems) {
                // This local tab shadows the field and refers to the child tab, not to the tab
                // this fragment shows.
                Tab tab = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
                if (tab != null) {
                    ArrayList<TabItem> tabItems = tab.getItemList();
                    if (tabItems == null || tabItems.size() == 0) {
                        listCollections.add(tab.getTabId());

                    }
                }

            }

            // The counter is set to the full number before any request starts. With three empty
            // children, each callback, success or failure alike, subtracts one, and the third to
            // finish reaches 0 and rebuilds the list.
            countLoadData = listCollections.size();
            for (String id : listCollections) {
                IntegrationPivotshare.getCategoryMedia(id, new IntegrationPivotshare.ListenerResponse() {
                    @Override
                    public void success(String id) {
                        countLoadData -= 1;
                        if (countLoadData == 0) {
                            setUpGridView();
                        }
                    }

                    @Override
                    public void fail(String id) {
                        countLoadData -= 1;
                        if (countLoadData == 0) {
                            setUpGridView();
                        }
                    }
                });
            }

            // Equivalent to listCollections being empty, so true only when no fetch was started.
            return !(listCollections.size() != 0);
        }
        return true;
    }

    /**
     * When every video is already loaded, the list is built at once. Otherwise a spinner is shown,
     * collection or author media are requested for tabs of those Pivotshare types, and a polling
     * thread waits for the data and then builds the list on the UI thread.
     */
    public void loadingDataTab(ViewGroup viewGroup) {
        if (tab.allVideosAreLoaded()) {
            /**
             * If we are here and videos are loaded, then there is no point in running the checker
             * thread.
             */
            setUpGridView();
        } else {
            // The current item list is kept so row bindings and the inner tab switcher have data
            // even before the full rebuild.
            tabItems = tab.getItemList();
            emptyFrameWithLoadingIcon();

            /**
             * Depending on whether this is an author or collection Pivotshare tab,
             * the videos will begin loading.
             */
            if (tab.isPivotshareTabWithVideosStillToBeLoaded()) {
                Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");
                Log.e("BRIDENO", tab.getDataSource() + "");
                Log.e("BRIDENO", tab.getPivotshareType() + "");
                // Only "collection" and "author" Pivotshare types trigger a fetch here. Other tabs
                // rely on loading that is already under way, while the thread below just waits.
                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType() != null && tab.getPivotshareType().equals("collection")) {
                    IntegrationPivotshare.getCollectionMedia(tabId);
                }
                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType() != null && tab.getPivotshareType().equals("author")) {
                    IntegrationPivotshare.getAuthorMedia(tabId);
                }
            }

            /**
             * This code runs in a loop to wait for the videos to load (or until the loop has
             * exceeded a maximum number of retries).
             * */

            Thread checkVidsHaveLoaded = new Thread() {
                // Polls once a second for at most 60 tries, about a minute, off the main thread.
                // Interrupted sleeps are logged and still count as a try.
                @Override
                public void run() {
                    int retries = 0;
                    int maxRetries = 60;

                    while (!tab.allVideosAreLoaded() && retries < maxRetries) {
                        Log.e("BRIDENO", "All videos have not yet been loaded!");
                        try {
                            Log.d("BRIDENO", "Sleeping...");
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }

                        retries++;
                    }
                    // The fragment may have been removed while the thread slept. Returning here
                    // keeps the thread from touching the views or activity of a fragment that is
                    // no longer attached.
                    if (!isAdded()) {
                        return;
                    }
                    // The loaded state is checked again after the loop, so data that arrived on
                    // the last try still counts as success. The UI update is posted to the main
                    // thread because this code runs on the worker thread.
                    if (tab.allVideosAreLoaded()) {
                        Log.e("BRIDENO", "All videos have been loaded! Show data to UI.");
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpGridView();
                            }
                        });
                    } else {
                        /**
                         * If we aren't loaded and we have exceeded the maximum number of retries, then
                         * this indicates an error. Videos are still not loaded.
                         */
                        if (retries >= maxRetries && !LVATabUtilities.videoLoadingErrorAlreadyDisplayed) {
                            Log.e("BRIDENO", "ERROR - VIdeos were not loaded after " + maxRetries + " retries.");
                            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable runs later on the UI thread, by which time the
                                    // activity may be gone. Building a dialog on a finishing
                                    // activity is skipped.
                                    if (null == LVATabUtilities.mainActivity || LVATabUtilities.mainActivity.isFinishing()) {
                                        return;
                                    }
                                    AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    alert
                                            .setTitle("Sorry, we couldn't load your video information.")
                                            .setMessage("Please check your internet connection and try again later.")
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            });

                            //Don't let this alert interrupt the user 1000 times.
                            LVATabUtilities.videoLoadingErrorAlreadyDisplayed = true;
                        }
                    }
                }
            };
            checkVidsHaveLoaded.start();

        }
    }

    /**
     * Handles the horizontal scroll template in three cases: everything loaded shows the list at
     * once; videos loaded but titles and durations missing polls for those; videos not loaded
     * waits, then re-creates this fragment so onCreateView starts over with the data.
     */
    public void loadDataHorizontal() {
        if (tab.allVideosAreLoaded()) {
            /**
             * If the videos are loaded but their YouTube information (titles/durations)
             * aren't loaded yet, then we need to retrieve those so we know
             * how wide to make the scroll views.
             * If we are here and videos and titles/durations are loaded, then
             * there is no point in running the checker thread.
             */
            if (tab.allYouTubeInformationIsLoaded()) {
                setUpGridView();
            } else {
                /**
                 * If the videos are already loaded but their titles/durations aren't, then we
                 * know the tab was just now opened and there *must*
                 * be a loading screen, and therefore we don't need to call detachAndAttachFragment.
                 * We just need to keep checking every 1000ms for the titles/durations
                 */
                Thread checkVidsHaveLoadedWhileYouTubeInformationRemainsToBeLoaded = new Thread() {
                    @Override
                    public void run() {
                        while (!tab.allYouTubeInformationIsLoaded()) {
                            try {
                                Log.e("BRIDENO", "Still looping...");
                                sleep(1000);
                                if (tab.getDataSource().equals("VidApp")) {
                                    IntegrationYouTube.loadDurationsAndTitles();
                                }
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }
                        // Skips the UI update when the fragment was detached while waiting.
                        if (!isAdded()) {
                            return;
                        }
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpGridView();
                            }
                        });
                    }
                };
                checkVidsHaveLoadedWhileYouTubeInformationRemainsToBeLoaded.start();
                // The spinner is added after the thread starts. The list replaces it later because
                // setUpGridView clears mainLinearLayout first.
                emptyFrameWithLoadingIcon();
            }
        } else {
            // Waits without a limit for the videos, then detaches and re-attaches the page at
            // tabPosition, which runs onCreateView again and takes the first branch.
            Thread checkVidsHaveLoaded = new Thread() {
                @Override
                public void run() {
                    while (!tab.allVideosAreLoaded()) {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                    }
                    LVATabUtilities.detachAndAttachFragment(tabPosition);
                }
            };
            checkVidsHaveLoaded.start();
            emptyFrameWithLoadingIcon();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets the toolbar for child screens: the back icon plus this tab's name, and on the
        // Pivotshare data source the sliding tab strip is hidden.
        super.onViewCreated(view, savedInstanceState);
        //The parent ('home') tab doesn't show the back icon and title.
        if (!isParent && tabId != null && !TabLayoutNavigator.isNullFragments()) {

            // The check depends on the pager's current item at the moment the view is created, not
            // on this fragment's own position.
            if ((TabLayoutNavigator.getLengthFragments() > 5) && LVATabUtilities.viewPager.getCurrentItem() == 4) {
                //nothing to do while the fifth page is shown with more than five tabs.
            } else {
                LVATabUtilities.showBackIconAndTitle(tab.getName());
                if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    LVATabUtilities.mainActivity.hideOrShowSlidingTab(false);
                }
            }
        }
        // Start-up mode lasts only until the first view is created.
        isOnStartUp = false;
    }

    /**
     * Switches the collection details screen between its inner tabs by index: 0 is the video list,
     * or the "no video" text when tabItems is empty, and 1 is the about web view. The indexes
     * follow the order in which setupCollectionDetailsLayout adds the tabs, and index 1 exists
     * only when the tab has a description.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    // Reads tabItems when the tab is selected, so an empty list at that moment
                    // shows the placeholder text instead of the list.
                    if(tabItems.size() != 0){
                        recyclerVideo.setVisibility(View.VISIBLE);
                        tx_no_video.setVisibility(View.GONE);
                    }else{
                        recyclerVideo.setVisibility(View.GONE);
                        tx_no_video.setVisibility(View.VISIBLE);
                    }
                    webViewAbout.setVisibility(View.GONE);
                    scrollWebView.setVisibility(View.GONE);
                    break;
                case 1:
                    tx_no_video.setVisibility(View.GONE);
                    recyclerVideo.setVisibility(View.GONE);
                    scrollWebView.setVisibility(View.VISIBLE);
                    webViewAbout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Binds the collection details screen: colors, the empty-state text, the inner videos/about
     * tabs, a 16:9 header image, the description rendered in a WebView, padding, and a grid or
     * linear list whose adapter receives the tab's items.
     */
    private void setupCollectionDetailsLayout(ViewGroup viewGroup) {
        layoutCollectionDetails = (FrameLayout) viewGroup.findViewById(R.id.layout_collection_details);
        scrollWebView = (NestedScrollView) viewGroup.findViewById(R.id.scroll_web_view);
        webViewAbout = (WebView) viewGroup.findViewById(R.id.web_about);

        tabInside = (TabLayout) viewGroup.findViewById(R.id.tab_inside);
        appBarLayout = (AppBarLayout) viewGroup.findViewById(R.id.app_bar_layout);
        recyclerVideo = (RecyclerView) viewGroup.findViewById(R.id.rv_video);
        imgTabThumbnail = (ImageView) viewGroup.findViewById(R.id.img_tab_thumbnail);
        collapsingToolbarLayout = (CollapsingToolbarLayout) viewGroup.findViewById(R.id.collapsing_toolbar_layout);
        tx_no_video = (TextView) viewGroup.findViewById(R.id.tx_no_video_available);

        appBarLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        tx_no_video.setTextColor(GetPropertiesApp.getColorText());

        tabItems = tab.getItemList();
        // An empty item list hides the list and shows the "no video" text from the start, before
        // any inner tab is selected.
        if(tabItems.size() == 0){
            recyclerVideo.setVisibility(View.GONE);
            tx_no_video.setVisibility(View.VISIBLE);
        }

        // The app property "ColorScheme" chooses between the dark and light styling. A missing
        // value counts as "Light".
        String colorSchemeTab = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorSchemeTab = LVATabUtilities.appProperties.get("ColorScheme");
        }

        final TabLayout.Tab videos = tabInside.newTab();
        // The first inner tab's label depends on what the collection holds: items only gives the
        // collections label, videos only the collection-videos label, both "Items", and neither
        // "Videos".
        if ((tab.isItems() && !tab.isContainVideo())) {
            videos.setText(Utilities.getCollectionsScreenCollectionsLabel());
        } else if ((!tab.isItems() && tab.isContainVideo())) {
            videos.setText(TextResourceProvider.getLabelCollectionVideos(true));
        } else if (tab.isItems() && tab.isContainVideo()) {
            videos.setText("Items");
        } else {
            videos.setText("Videos");
        }
        final TabLayout.Tab about = tabInside.newTab();
        about.setText(Utilities.getCollectionsScreenAboutLabel());
        tabInside.addTab(videos);
        // The About tab is added only for a non-empty description. Otherwise the whole inner tab
        // strip is hidden and only the list remains.
        if (!TextUtils.isEmpty(tab.getDescription())) {
            tabInside.addTab(about);
        } else {
            tabInside.setVisibility(View.GONE);
        }
        // "HighlightHEX" is stored without the leading '#'. Color.parseColor throws
        // IllegalArgumentException when the resulting string is not a valid color.
        tabInside.setTabTextColors(GetPropertiesApp.getColorText(), Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        tabInside.setSelectedTabIndicatorColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));

        tabInside.addOnTabSelectedListener(onTabSelectedListener);
        // load image thumbnail tab
        int[] deviceScreenDimensions = LVATabUtilities.getScreenSize();
        int widthScreen = deviceScreenDimensions[0];
        // The header keeps at least a 16:9 height based on screen width. For a width of 1080 px,
        // 1080 × 9 / 16 in integer math gives 607 px.
        appBarLayout.setMinimumHeight(widthScreen * 9 / 16);
        String url = tab.getThumbnailURI("medium");
        // Glide loads the "medium" thumbnail asynchronously into the header image and scales it
        // with fitCenter.
        Glide
                .with(LVATabUtilities.context)    // Load from url
                .load(url)                  // Set image url
                .fitCenter()                // fit the image
                .into(imgTabThumbnail);     // Set image view

        // load web view about popup.
        LVADetailsViewWebClient wvc = new LVADetailsViewWebClient();
        wvc.setActivity(LVATabUtilities.mainActivity);

        // The description is used twice: as a linkified spannable for plain text, and as a raw
        // string for the tag check. An empty description is replaced by "No description." in both
        // forms.
        String description = tab.getDescription();
        SpannableString spannable = new SpannableString(description);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        if (description.equals("")) {
            spannable = new SpannableString("No description.");
            description = "No description.";
        }

        webViewAbout.setWebViewClient(wvc);
        // The mask drops the alpha byte, so an ARGB text color of 0xFF333333 becomes the CSS value
        // "#333333".
        String colorFontHex = String.format("#%06X", 0xFFFFFF & GetPropertiesApp.getColorText());


        // The pattern matches one HTML tag, allowing quoted attribute values that contain '>'.
        // Without a tag, Html.toHtml turns the linkified spannable into markup, with web URLs as
        // anchors. With a tag, the description is treated as markup already and inserted as it is.
        Pattern p = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        Matcher m = p.matcher(description);      // get a matcher object

        String html;

        if (!m.find()) {
            html = "<html><style type=\"text/css\">body{color:" + colorFontHex + "; font-size: 14px; }</style><body>" + Html.toHtml(spannable) + "</body></html>";
        } else {
            //contains html tags
            html = "<html><style type=\"text/css\">body{color:" + colorFontHex + "; font-size: 14px; }</style><body>" + spannable + "</body></html>";
        }

        webViewAbout.setWebViewClient(wvc);
        // The base URL lets relative image references in the markup resolve against the app's
        // drawable resources.
        webViewAbout.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null);

        // Web view background: #1A1A1A for the dark scheme, otherwise white for the Pivotshare
        // data source and #F5F5F5 for the rest.
        webViewAbout.setBackgroundColor(colorSchemeTab.equals("Dark") ? Color.parseColor("#1A1A1A") : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5")));
        // Caching is turned off, so the description is rendered from the markup string each time.
        webViewAbout.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewAbout.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewAbout.setVerticalScrollBarEnabled(false);

        //end load web view about popup
        layoutCollectionDetails.setBackgroundColor(colorSchemeTab.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5")));
        recyclerVideo.setBackgroundColor(colorSchemeTab.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#EEEEEE")));

        // The bottom padding is five times a 2 dp base in both branches. At a density of 3.0 that
        // is 6 × 5 = 30 px, which keeps the last rows clear of the bottom edge.
        int basePadding = (int) (2 * LVATabUtilities.getScreenDensity());
        if ((TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) && tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            int bottomPadding = basePadding * 5;

            recyclerVideo.setPadding(0, 0, 0, bottomPadding);
            scrollWebView.setPadding(10, 10, 10, bottomPadding);
        } else {
            int bottomPadding = basePadding * 5;
            recyclerVideo.setPadding(0, 0, 0, bottomPadding);
            scrollWebView.setPadding(10, 10, 10, bottomPadding);
        }

        // The adapter must exist before the layout manager and decorations are chosen, because the
        // grid branch sets padding on it.
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter(inflater);

        int numberOfColumns = UtilityTablet.calculateNumberOfColumns(getResources());
        // if we are dealing with an author and running Pivotshare, add columns as
        // author photos appear to be wider than video thumbnails.
        if (tab.getSourceId().equals("author") && LVATabUtilities.getDataSource().equals("Pivotshare")) {
            if (numberOfColumns < 2) {
                // if the number of columns is currently 1
                numberOfColumns *= 2;
            } else {
                // if the number of columns is currently greater than 1, such as 2 or 3
                // then increase by one so we have 3 or 4, rather than 4 or 6.
                numberOfColumns += 1;
            }
        }
        // A grid is used only with more than one column and a template other than the two
        // horizontal scroll ones. Everything else gets a single-column linear list. Only the small
        // and large thumbnail templates get 5 dp of adapter padding in the grid.
        if (numberOfColumns > 1 && !tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
            if (tab.getTemplateName().equals("Videos (Small Thumbnails)")
                    || tab.getTemplateName().equals("Videos (Large Thumbnails)")) {
                adapter.setPadding(LVATabUtilities.dpToPx(5));
            } else {
                adapter.setPadding(0);
            }

            final GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, numberOfColumns);
            /**
             * If this is an "horizontal and vertical scroll" tab, pivotshare has come back with carousel or feature collection items that
             * will appear as a wide carousel control. To display this, the carousel control must span the full
             * width of the screen. Here, we set the spanning to be based on the number of columns.
             */
            if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                // The template name is compared with the literal "&amp;" as it is stored in the
                // tab data. A plain "&" would never match, and the full-width carousel rows would
                // not apply.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Positions 0 and 1 span the full row when the carousel or the feature
                        // collection is enabled. With 3 columns, items 0 and 1 each take 3 spans
                        // and every later item takes 1.
                        if ((position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable())) || (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }

            recyclerVideo.setLayoutManager(gridLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(30, 0, 30, 30, numberOfColumns, 1);
            recyclerVideo.addItemDecoration(dividerItemDecoration);
        } else {
            recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(30, 0, 0, 0, numberOfColumns, 1);
            recyclerVideo.addItemDecoration(dividerItemDecoration);

            if (LVATabUtilities.getDataSource().equals("Pivotshare") && tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                // For the Pivotshare horizontal scroll template, a platform vertical divider is
                // added on top of the helper decoration.
                recyclerVideo.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(LVATabUtilities.context, android.support.v7.widget.DividerItemDecoration.VERTICAL));
            }
        }
        // The adapter is attached first and then given its data, so the list fills as soon as
        // setDataSource runs.
        recyclerVideo.setAdapter(adapter);
        adapter.setDataSource(tabItems);

    }

    //main set up list videos
    private void setUpGridView() {
        // Builds a fresh tabItems list for the current template and then either shows the list or,
        // while remote child fetches are outstanding, a spinner. It is called again from the fetch
        // callbacks and polling threads once data arrives.
        tabItems = new ArrayList<TabItem>();
        // For a top-level horizontal scroll tab, the rows are synthetic "VHXMovies" and
        // "VHXSeries" collection entries when those tabs exist and are non-empty, followed by each
        // child tab that has at least one item.
        if (tab.getTemplateName().equals("Videos (Horizontal Scroll)") && tab.getType().equals("tab")) {
            // if we have movies in the list and they're not empty,
            // add the movies tab
            if (LVATabUtilities.vidAppTabs.get("VHXMovies") != null
                    && LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding movies tab!");
                TabItem movies = new TabItem();
                movies.setType("collection");
                movies.setChildId("VHXMovies");
                tabItems.add(movies);
            } else {
                Log.e("BRIDENO", "NOT adding movies tab!");
            }

            // if we have series in the list and they're not empty,
            // add the series tab
            if (LVATabUtilities.vidAppTabs.get("VHXSeries") != null
                    && LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding series tab!");
                TabItem series = new TabItem();
                series.setType("collection");
                series.setChildId("VHXSeries");
                tabItems.add(series);
            } else {
                Log.e("BRIDENO", "NOT adding series tab!");
            }

            // if any subtabs have any videos, add them to this horizontal list.
            ArrayList<TabItem> tabItems2 = new ArrayList<TabItem>(tab.getItemList());
            for (TabItem tabItem : tabItems2) {
                if (LVATabUtilities.vidAppTabs.get(tabItem.getChildId()).getTabItems().values().size() > 0) {
                    tabItems.add(tabItem);
                }
            }

        } else if (tab.getIsMainTab().equals("1") && tab.getName().toLowerCase().equals("downloads")) {

            // The downloads tab gets one video row per downloaded file, with 1-based position
            // strings, so the first downloaded video has position "1".
            Video videos[] = Utilities.getDownloadedVideos();
            for (int i = 0; i < videos.length; ++i) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId(tabId);
                tabItem.setChildId(videos[i].getVideoId());
                tabItem.setType("video");
                tabItem.setPosition("" + (i + 1));
                tabItems.add(tabItem);
            }
        } else {
            // Every other template shows the tab's own item list directly.
            tabItems = tab.getItemList();
        }
        // Clears any earlier spinner or list, so repeated calls replace the content instead of
        // stacking views.
        mainLinearLayout.removeAllViews();
        // While child fetches are outstanding, only a spinner is shown. The last fetch callback
        // calls this method again to build the real list.
        if (loadDataTabHorizontalScroll()) {
            setUpRecyclerView();
            mainLinearLayout.addView(recyclerView);
        } else {
            emptyFrameWithLoadingIcon();
        }
    }

    /**
     * Creates a new RecyclerView with a new adapter on each call. The caller adds it to
     * mainLinearLayout after clearing the old views.
     */
    private void setUpRecyclerView() {
        recyclerView = new RecyclerView(LVATabUtilities.context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);

        String colorSchemeTab = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorSchemeTab = LVATabUtilities.appProperties.get("ColorScheme");
        }
        // apply background colors.
        mainLinearLayout.setBackgroundColor(colorSchemeTab.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5")));

        // Top and bottom padding are both five times a 2 dp base, e.g. 20 px at a density of 2.0.
        int basePadding = (int) (2 * LVATabUtilities.getScreenDensity());
        if ((TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) && tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            int bottomPadding = basePadding * 5;
            recyclerView.setPadding(0, bottomPadding, 0, bottomPadding);
        } else {
            int bottomPadding = basePadding * 5;
            recyclerView.setPadding(0, bottomPadding, 0, bottomPadding);
        }

        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter(inflater);

        // The column count comes from UtilityTablet and is widened for Pivotshare author tabs in
        // the same way as on the collection details screen.
        int numberOfColumns = UtilityTablet.calculateNumberOfColumns(getResources());
        // if we are dealing with an author and running Pivotshare, add columns as
        // author photos appear to be wider than video thumbnails.
        if (tab.getSourceId().equals("author") && LVATabUtilities.getDataSource().equals("Pivotshare")) {
            if (numberOfColumns < 2) {
                // if the number of columns is currently 1
                numberOfColumns *= 2;
            } else {
                // if the number of columns is currently greater than 1, such as 2 or 3
                // then increase by one so we have 3 or 4, rather than 4 or 6.
                numberOfColumns += 1;
            }
        }
        if (numberOfColumns > 1 && !tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
            if (tab.getTemplateName().equals("Videos (Small Thumbnails)")
                    || tab.getTemplateName().equals("Videos (Large Thumbnails)")) {
                adapter.setPadding(LVATabUtilities.dpToPx(5));
            } else {
                adapter.setPadding(0);
            }

            final GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, numberOfColumns);
            /**
             * If this is an "horizontal and vertical scroll" tab, pivotshare has come back with carousel or feature collection items that
             * will appear as a wide carousel control. To display this, the carousel control must span the full
             * width of the screen. Here, we set the spanning to be based on the number of columns.
             */
            if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                // The same "&amp;" literal and the same full-width rule for positions 0 and 1
                // apply as in setupCollectionDetailsLayout.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if ((position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable())) || (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            if (!LVATabUtilities.getDataSource().equals("Pivotshare")) {
                if (tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(30, 0, 30, 30, numberOfColumns, 0);
                    recyclerView.addItemDecoration(dividerItemDecoration);
                }
            }
        } else {
            // A single-column list gets the platform vertical divider for Pivotshare horizontal
            // scroll, and the helper decoration otherwise.
            recyclerView.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            if (LVATabUtilities.getDataSource().equals("Pivotshare") && tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(LVATabUtilities.context, android.support.v7.widget.DividerItemDecoration.VERTICAL));
            } else {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(30, 0, 0, 0, numberOfColumns, 0);
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
        }
        recyclerView.setAdapter(adapter);
        adapter.setDataSource(tabItems);
    }

    private void initAdapter(LayoutInflater inflater) {
        // The factory picks the adapter for this tab and receives this fragment as the listener
        // that binds each row.
        adapter = CollectionOrVideoAdapterFatory.getAdapter(inflater, tab, roundButtonWidth, this);
    }

    // Create an empty content view with a loading icon that will be attached to mainLinearLayout
    // while the videos are being loaded.
    private void emptyFrameWithLoadingIcon() {
        // The spinner is appended without clearing mainLinearLayout, so callers that need it alone
        // must clear the layout first, as setUpGridView does. Background: black only for the
        // Pivotshare data source in the dark scheme, otherwise #F2F2F2. getResources throws
        // IllegalStateException when the fragment is not attached, and catching it skips the
        // spinner for late callers.
        try {
            String colorSchemeTab = "Light";
            if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
                colorSchemeTab = LVATabUtilities.appProperties.get("ColorScheme");
            }
            // apply background colors.
            mainLinearLayout.setBackgroundColor(LVATabUtilities.getDataSource().equals("Pivotshare") ? (colorSchemeTab.equals("Dark") ? Color.BLACK : Color.parseColor("#F2F2F2")) : Color.parseColor("#F2F2F2"));

            ProgressBar loadingIcon = new ProgressBar(LVATabUtilities.context);
            loadingIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            loadingIcon.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            loadingIcon.setPadding(0, 0, 0, 0);
            mainLinearLayout.addView(loadingIcon);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is looked up again from the current view before rebuilding.
        mainLinearLayout = (LinearLayout) getView().findViewById(R.id.mainLinearLayout);
        /**
         * reset to calculate the number of columns as we must now consider the tablet to be in a new
         * orientation.
         */
        UtilityTablet.resetNumberOfColumns();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only landscape and portrait trigger a rebuild. Any exception while rebuilding is
            // caught and printed instead of being thrown to the framework.
            try {
                mainLinearLayout.removeAllViews();

                setUpRecyclerView();
                mainLinearLayout.addView(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The downloads tab re-attaches itself each time it becomes visible, so files added or
        // removed elsewhere show up in the list.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isDownloadsTab) {
                //load fragment again to show list of downloads recently.
                Utilities.detachAndAttachCurrentFragment();
            }
        }
    }

    /**
     * Adds a bottom-right arrow image to the row and makes the whole row container open the child
     * tab: the About screen for template "About" or id "4", the web screen for "Website" or id
     * "5", and otherwise a nested CollectionOrVideoTab that keeps this tab's position.
     */
    private void addGoToAnotherViewButton(final ViewGroup itemContainer, RelativeLayout targetLayout, final String childId) {
        Log.e("BRIDENO", "addGoToAnotherViewButton");

        final ImageView imageViewGoToAnotherItem = new ImageView(LVATabUtilities.context);
        imageViewGoToAnotherItem.setId(GO_TO_ANOTHER_VIEW_ARROW);

        // The arrow is added only when a target layout is given. The row's click handler below is
        // set either way.
        if (null != targetLayout) {
            targetLayout.addView(imageViewGoToAnotherItem);
        }

        String colorSchemeTab = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorSchemeTab = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // The arrow is tinted black on the light scheme and white on any other.
        imageViewGoToAnotherItem.setColorFilter(colorSchemeTab.equals("Light") ? Color.BLACK : Color.WHITE);
        Glide
                .with(LVATabUtilities.context)                                          // Load from url
                .load(R.drawable.open)        // Set image url
                .fitCenter()                                                        // fit the image
                .into(imageViewGoToAnotherItem);                                        // Set image view

        // setup size icon of button.
        imageViewGoToAnotherItem.setLayoutParams(new RelativeLayout.LayoutParams(roundButtonWidth, roundButtonWidth));
        // A quarter of the button width is used as inner padding on each side, e.g. 18 px for a 72
        // px button.
        int padding = roundButtonWidth / 4;
        imageViewGoToAnotherItem.setPadding(padding, padding, padding, padding);

        ((RelativeLayout.LayoutParams) imageViewGoToAnotherItem.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) imageViewGoToAnotherItem.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        //end GO TO ANOTHER VIEW

        if (LVATabUtilities.vidAppTabs.get(childId).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(childId).getTemplateId().equals("4")) {
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(childId);
                        aboutTab.setBottomMargin(false);
                        // The fragment class name plus the child id serves as the navigation key
                        // for the new screen.
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + childId);
                    }
                }
            });

        } else if (LVATabUtilities.vidAppTabs.get(childId).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(childId).getTemplateId().equals("5")) {
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        WebTab webTab = new WebTab();
                        webTab.setTabId(childId);
                        TabLayoutNavigator.add(webTab, webTab.getClass().getName() + childId);
                    }
                }
            });
        } else {
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the nested tab only if the child's videos are loaded when the row
                    // is clicked. Earlier clicks do nothing.
                    if (Utilities.vidAppVideosAreLoaded(childId)) {
                        CollectionOrVideoTab collectionOrVideoTab = new CollectionOrVideoTab();
                        collectionOrVideoTab.setTabId(childId);
                        collectionOrVideoTab.setTabPosition(tabPosition);
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + childId);
                    }
                }
            });
        }
    }

    /**
     * @param itemContainer  is the LinearLayout of the table cell for a collection
     * @param targetLayout   is the relative layout that needs to have a button added to it with
     *                       the arrow (go to another view)
     * @param childId        is the id of the tab for the video collection that will be navigated to.
     * @param goToAnotherTab the text passed to the round button
     */
    private void addGoToAnotherViewButton(final ViewGroup itemContainer, RelativeLayout targetLayout, final String childId, String goToAnotherTab) {
        // Same navigation as the three-argument form, but it uses a round button in the highlight
        // color and sets one listener on both the button and the row. When a child video tab's
        // videos are not loaded at binding time, no listener is set at all.
        Log.e("BRIDENO", "addGoToAnotherViewButton 2");

        int backgroundColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        int textColor = Color.WHITE;
        final ImageButton button = addRoundButton(targetLayout, goToAnotherTab, backgroundColor, textColor);

        if (LVATabUtilities.vidAppTabs.get(childId).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(childId).getTemplateId().equals("4")) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(childId);
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + childId);
                    }
                }
            };
            button.setOnClickListener(clickListener);
            itemContainer.setOnClickListener(clickListener);

        } else if (LVATabUtilities.vidAppTabs.get(childId).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(childId).getTemplateId().equals("5")) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        WebTab webTab = new WebTab();
                        webTab.setTabId(childId);
                        TabLayoutNavigator.add(webTab, webTab.getClass().getName() + childId);
                    }
                }
            };
            button.setOnClickListener(clickListener);
            itemContainer.setOnClickListener(clickListener);
        } else {
            // the click handlers are only set when the videos are already loaded.
            if (!Utilities.vidAppVideosAreLoaded(childId)) {
                Log.e("BRIDENO", "Videos are not loaded!");
            } else {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("BRIDENO", "Go to a subTab!");
                        CollectionOrVideoTab collectionOrVideoTab = new CollectionOrVideoTab();
                        collectionOrVideoTab.setTabId(childId);
                        collectionOrVideoTab.setTabPosition(tabPosition);
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + childId);

                    }
                };
                button.setOnClickListener(clickListener);
                itemContainer.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * @param targetLayout the relative layout that needs to have a button added to it
     * @param text         the text to appear in the button
     * @param backgroundColorScheme  the background color of the button
     * @param textColor    the color of the text that appears inside the button
     * @return a button with the given background color, fixed height and width, and a text label of
     * the given text color.
     */
    private ImageButton addRoundButton(RelativeLayout targetLayout, String text, int backgroundColorScheme, int textColor) {
        // Creates the button through LVATabUtilities at the shared round-button size. It is
        // aligned right but not to the bottom, with a 25 px right margin. It gets the shared arrow
        // id so rebinding removes it, and the "RoundButton" tag so the download task can find it.
        ImageButton button = LVATabUtilities.createRoundButton(text, roundButtonWidth, backgroundColorScheme, textColor);
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin = 25;

        targetLayout.addView(button);
        button.setId(GO_TO_ANOTHER_VIEW_ARROW);
        button.setTag("RoundButton"); // since we will be retrieving this
        // button with getViewWithTag later.

        return button;
    }

    /**
     * Rebinds a possibly recycled row. It first removes any earlier arrow or button and clears the
     * target layout's click state. Tab and collection rows then get either a purchase alert, if
     * locked until sign-in for a signed-out user, or navigation. Video rows get an arrow or round
     * button whose click opens details or the search purchase screen.
     */
    @Override
    public void setUpTabItem(final TabItem tabItem, final ViewGroup itemContainer, final RelativeLayout targetLayout, TextView label, View symbolLock) {
        Log.e("BRIDENO", "setUpTabItem");

        //remove button goto another view
        View button = targetLayout.findViewById(GO_TO_ANOTHER_VIEW_ARROW);
        if (button != null) {
            targetLayout.removeView(button);
        }
        // Nor may a purchase alert from a locked binding stay on the target layout.
        targetLayout.setOnClickListener(null);
        targetLayout.setClickable(false);
        //end

        if (tabItem.getType().matches("tab|collection")) {//tab
            if (Utilities.tabIsLockedUntilSignIn(LVATabUtilities.vidAppTabs.get(tabItem.getChildId())) && !Utilities.userIsSignedIn()) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        Utilities.showPurchaseSubscriptionAlert();
                    }
                };
                targetLayout.setOnClickListener(clickListener);
                itemContainer.setOnClickListener(clickListener);

                if (symbolLock != null) {
                    symbolLock.setVisibility(View.VISIBLE);
                }
            } else {
                if (symbolLock != null) {
                    Log.e("BRIDENO", "symbolLock is null");
                    symbolLock.setVisibility(View.GONE);
                }

                // The basic thumbnails and large-thumbnails-without-button templates get the plain
                // arrow. Every other template gets the round button.
                if (tab.getTemplateName().equals("Videos (Basic Thumbnails)") || tab.getTemplateName().equals("Videos (Large Thumbnails No Button)")) {
                    //setup only same as icon display video
                    addGoToAnotherViewButton(itemContainer, targetLayout, tabItem.getChildId());
                } else {
                    addGoToAnotherViewButton(itemContainer, targetLayout, tabItem.getChildId(), "goToAnotherView");
                }
            }
        } else {
            // In this mode the arrow goes into targetLayout with the shared id, as for a tab row,
            // so the next binding removes it.
            if (ConditionUsingFeature.isSetupGoToButtonAllTheSame()) {
                Log.e("BRIDENO", "addGoToAnotherViewButton");
                //show go to another view for video detail in collection, all others style is still the same
                final ImageView imageViewGoToAnotherItem = new ImageView(LVATabUtilities.context);
                imageViewGoToAnotherItem.setId(GO_TO_ANOTHER_VIEW_ARROW);
                targetLayout.addView(imageViewGoToAnotherItem);

                String colorSchemeTab = "Light";
                if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
                    colorSchemeTab = LVATabUtilities.appProperties.get("ColorScheme");
                }
                imageViewGoToAnotherItem.setColorFilter(colorSchemeTab.equals("Light") ? Color.BLACK : Color.WHITE);
                Glide
                        .with(LVATabUtilities.context)                                          // Load from url
                        .load(R.drawable.open)        // Set image url
                        .fitCenter()                                                        // fit the image
                        .into(imageViewGoToAnotherItem);                                        // Set image view

                // setup size icon of button.
                imageViewGoToAnotherItem.setLayoutParams(new RelativeLayout.LayoutParams(roundButtonWidth, roundButtonWidth));
                int padding = roundButtonWidth / 4;
                imageViewGoToAnotherItem.setPadding(padding, padding, padding, padding);

                ((RelativeLayout.LayoutParams) imageViewGoToAnotherItem.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) imageViewGoToAnotherItem.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                //end GO TO ANOTHER VIEW

                /* Set up the click handlers of a video item */
                imageViewGoToAnotherItem.setOnClickListener(null);//disable playing video in this fragment.
                itemContainer.setOnClickListener(null);//disable playing video in this fragment.

                final Video video = tabItem.getVideo();

                // The lock is shown only for a known video that is not purchased. A row with no
                // video hides it.
                if (symbolLock != null) {
                    if (null != video && !video.isPurchased()) {
                        symbolLock.setVisibility(View.VISIBLE);
                    } else {
                        symbolLock.setVisibility(View.GONE);
                    }
                }

                // The handler is chosen at binding time, so a login that happens later takes
                // effect only when the row is bound again.
                View.OnClickListener clickHandler = getGoToAnotherViewClickHandler(tabItem, video);

                imageViewGoToAnotherItem.setOnClickListener(clickHandler);
                itemContainer.setOnClickListener(clickHandler);
            } else {
                /* Set up the click handlers of a video item */
                int backgroundColorScheme = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                int textColor = Color.WHITE;
                final ImageButton roundButton = addRoundButton(targetLayout, "goToAnotherView", backgroundColorScheme, textColor);
                roundButton.setOnClickListener(null);//disable playing video in this fragment.
                itemContainer.setOnClickListener(null);//disable playing video in this fragment.

                final Video video = tabItem.getVideo();

                if (symbolLock != null) {
                    if (null != video && !video.isPurchased()) {
                        symbolLock.setVisibility(View.VISIBLE);
                    } else {
                        symbolLock.setVisibility(View.GONE);
                    }
                }

                View.OnClickListener clickHandler = getGoToAnotherViewClickHandler(tabItem, video);
                roundButton.setOnClickListener(clickHandler);
                itemContainer.setOnClickListener(clickHandler);
            }
        }
    }

    /**
     * Search screen rows for a logged-out user open the purchase screen for the video. Every other
     * row opens the details screen for the video within this fragment's tab. Both handlers are
     * debounced by isClickableValid.
     */
    private View.OnClickListener getGoToAnotherViewClickHandler(final TabItem tabItem,
                                                                final Video video) {
        if (tabItem.getTabId().equals("SearchScreen") && !CheckoutApp.loggedIn()) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickableValid()) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
                    }

                }
            };
        } else {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickableValid()) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        Utilities.showDetailsScreen(video, tab, CollectionOrVideoTab.this, tabPosition);
                    }

                }
            };
        }
    }


    /**
     * Accepts a tap only when at least 2000 ms have passed since the last accepted one. With the
     * last accepted tap at 10,000 ms, a tap at 11,500 is rejected and leaves the time unchanged,
     * and a tap at 12,100 is accepted and becomes the new reference.
     */
    private boolean isClickableValid() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        mLastClickTime = currentTime;
        return true;
    }

    /**
     * Used by adapters that pass a single lock indicator. Children whose "LockedUntilSignIn"
     * property is exactly "1" open when purchased, show a purchase alert when purchasable, and
     * otherwise show the login screen. Unlocked children always open. Video rows show details
     * within the tab named by the item's own tab id.
     */
    @Override
    public void setUpTabItem(final TabItem tabItem, final ViewGroup itemContainer, final View lockStatusImageView) {
        Log.e("BRIDENO", "setUpTabItem");

        if (tabItem.getType().equals("tab") || tabItem.getType().equals("collection")) {//tab
            final Tab tab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
            // Each check guards the next one: a missing child tab, missing properties or a missing
            // key all count as unlocked.
            if (tab != null && tab.getProperties() != null && tab.getProperties().get("LockedUntilSignIn") != null && tab.getProperties().get("LockedUntilSignIn").equals("1")) {
                if (tabItem.isPurchased()) {
                    lockStatusImageView.setVisibility(View.GONE);
                    setUpTabItemClickHandlerToOpenCollection(tabItem, itemContainer, lockStatusImageView);
                } else if (tabItem.isPurchasable()) {
                    lockStatusImageView.setVisibility(View.VISIBLE);
                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utilities.showPurchaseAlertForCollection(tab);
                        }
                    });
                } else {
                    // unsellable tab, either because the user is logged in and not on Tier/doesn't have access to the component,
                    // of because the user isn't logged in and they need to login
                    lockStatusImageView.setVisibility(View.VISIBLE);
                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utilities.showLoginScreen();
                        }
                    });
                }

            } else {
                setUpTabItemClickHandlerToOpenCollection(tabItem, itemContainer, lockStatusImageView);
            }
        } else {
            /* Set up the click handler of a video item */
            final Video videoBeingDisplayed = tabItem.getVideo();
            // For video rows the lock shows only when the video exists and is not purchased.
            if (lockStatusImageView != null) {
                if (null != videoBeingDisplayed && !videoBeingDisplayed.isPurchased()) {
                    lockStatusImageView.setVisibility(View.VISIBLE);
                } else {
                    lockStatusImageView.setVisibility(View.GONE);
                }
            }

            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickableValid()) {
                        // The tab is taken from the item's own tab id, which may differ from this
                        // fragment's tab, for example on the downloads list.
                        Tab tab = LVATabUtilities.vidAppTabs.get(tabItem.getTabId());
                        Utilities.showDetailsScreen(videoBeingDisplayed, tab, CollectionOrVideoTab.this, tabPosition);
                    }
                }
            });
        }
    }

    /**
     * Sets the row's click to open the child: About for template "About" or id "4", web for
     * "Website" or id "5", else a nested CollectionOrVideoTab. In each case a purchased item hides
     * the lock indicator, and an unpurchased one leaves it as the caller set it.
     */
    public void setUpTabItemClickHandlerToOpenCollection(final TabItem tabItem, final ViewGroup itemContainer, final View lockStatusImageView) {
        if (LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateId().equals("4")) {
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(tabItem.childId);
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabItem.childId);
                    }
                }
            });
            if (lockStatusImageView != null) {
                if (tabItem.isPurchased()) {
                    lockStatusImageView.setVisibility(View.GONE);
                }
            }
        } else if (LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateId().equals("5")) {
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        WebTab webTab = new WebTab();
                        webTab.setTabId(tabItem.childId);
                        TabLayoutNavigator.add(webTab, webTab.getClass().getName() + tabItem.childId);
                    }
                }
            });

            if (lockStatusImageView != null) {
                if (tabItem.isPurchased()) {
                    lockStatusImageView.setVisibility(View.GONE);
                }
            }
        } else {
            // if the videos are not loaded yet, clicking checks again whether they are loaded.
            if (!Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again on each click, so a row bound before its videos arrived
                        // starts working once they are loaded.
                        if (Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                            Log.d("BRIDENO", "Go to a subTab!");
                            CollectionOrVideoTab collectionOrVideoTab = new CollectionOrVideoTab();
                            collectionOrVideoTab.setTabId(tabItem.childId);
                            collectionOrVideoTab.setTabPosition(tabPosition);
                            TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + tabItem.childId);

                        }
                    }
                });

                if (lockStatusImageView != null) {
                    if (tabItem.isPurchased()) {
                        lockStatusImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        CollectionOrVideoTab collectionOrVideoTab = new CollectionOrVideoTab();
                        collectionOrVideoTab.setTabId(tabItem.childId);
                        collectionOrVideoTab.setTabPosition(tabPosition);
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + tabItem.childId);
                    }
                });

                if (lockStatusImageView != null) {
                    if (tabItem.isPurchased()) {
                        lockStatusImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // Setup pivotshare carousel item
    @Override
    public void onPivotShareCarouselItemClick(Feature feature, RelativeLayout mainRelativeLayout, final Tab tab) {
        // Only "media" features get a click handler. A null feature or layout, or any other
        // feature type, leaves the layout untouched.
        if (null == feature || null == mainRelativeLayout || !feature.getFeatureType().equals("media")) {
            return;
        }

        // The Video built here carries only the id. The click opens details only when that id is
        // present in LVATabUtilities.vidAppVideos.
        final Video videoBeingDisplayed = new Video();
        videoBeingDisplayed.setVideoId(String.valueOf(feature.getVideoId()));
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LVATabUtilities.vidAppVideos.get(videoBeingDisplayed.getVideoId()) != null) {
                    Utilities.showDetailsScreen(videoBeingDisplayed, tab, CollectionOrVideoTab.this, tabPosition);
                }
            }
        });
    }

    //Async Task to download file from HTTP
    static ArrayList<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * Cancels every task in the static list whose video id matches the item at this index, deletes
     * the local video, then re-attaches the current fragment so the list shows the change. The
     * index refers to the current tabItems.
     */
    private void cancelVideoDownload(int index) {
        Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");

        for (int i = 0; i < downloadTasks.size(); i++) {
            if ((downloadTasks.get(i).index).equals(tabItems.get(index).getVideo().getVideoId())) {
                downloadTasks.get(i).cancel(true);
            }
        }

        tabItems.get(index).getVideo().deleteVideo(LVATabUtilities.context);

        //load fragment again to show list of downloads recently.
        Utilities.detachAndAttachCurrentFragment();

    }

    private void downloadVideo(int index) {
        // With no connection, only an alert is shown and no task is created.
        if (LVATabUtilities.isConnected()) {
            Boolean downloadIsRunning = false;
            // The list is static and shared by every instance of this fragment, and tasks are
            // added but not removed here. The scan therefore looks only at status, so finished
            // tasks do not trigger the alert.
            for (int i = 0; i < downloadTasks.size(); i++) {
                if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                    downloadIsRunning = true;
                }
            }
            if (downloadIsRunning) {
                AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert
                        .setTitle("Another download is currently in progress!")
                        .setMessage("This download will start once your other downloads are complete.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }

            // The new task is created even when another is running. AsyncTask.execute runs tasks
            // one after another by default, so it queues behind the running download, as the alert
            // says.
            DownloadTask downloadTask = new DownloadTask(LVATabUtilities.mainActivity, index);
            downloadTasks.add(downloadTask);
            if (tabItems.get(index).getVideo().getDataSource().equals("VHX")) {
                LVATabUtilities.downloadVHXVideo(tabItems.get(index).getVideo().getVideoId(), downloadTask);
            } else {
                // The direct download URL gets "&download=1" appended, and a leading "http:" is
                // switched to "https:". The other data source hands the task to
                // LVATabUtilities.downloadVHXVideo instead.
                downloadTask.execute((tabItems.get(index).getVideo().getDownloadFileUrl() + "&download=1").replace("http:", "https:"));
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alert
                    .setTitle("Please check your internet connection.")
                    .setMessage("An internet connection is required to download videos.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Downloads one video file for the row at position into the app's files directory and reports
     * progress as a percentage. index holds the video id, which cancelVideoDownload compares
     * against.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        public String urlBeingDownloaded;
        private int progress;
        private int position;
        private String index;

        public DownloadTask(Context context, int selectedItem) {
            this.context = context;
            this.position = selectedItem;
            // The video id is taken when the task is created, while position is used later in
            // doInBackground to read tabItems again.
            this.index = tabItems.get(position).getVideo().getVideoId();
            this.progress = 0;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            PowerManager.WakeLock wakeLock = null;
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                wakeLock.acquire();
                Log.d("BRIDENO", "CollectionOrVideoTab doInBackground(" + sUrl[0] + ")");
                URL url = new URL(sUrl[0]);
                this.urlBeingDownloaded = sUrl[0];
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, not 206 PARTIAL CONTENT
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                tabItems.get(position).getVideo().setFileSize(fileLength);
                //save information file size & product purchased in shareferences of mainactivity.
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity);
                    // The keys are the video id plus "FileSize" and the product id plus
                    // "Purchased". A failure here is printed and the download still goes on.
                    prefs.edit().putInt(tabItems.get(position).getVideo().getVideoId() + "FileSize", tabItems.get(position).getVideo().getFileSize()).apply();
                    prefs.edit().putBoolean(tabItems.get(position).getVideo().getProductId() + "Purchased", tabItems.get(position).getVideo().getProduct().getPurchased()).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // download the file
                input = connection.getInputStream();

                output = new FileOutputStream(context.getFilesDir() + "/" + tabItems.get(position).getVideo().getVideoId());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        // A cancelled task stops copying. AsyncTask then calls onCancelled instead
                        // of onPostExecute, so no completion toast is shown.
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // total is a long, so total × 100 cannot overflow for large files. 8,192
                        // of 32,768 bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception ends the task with its text. The finally block still closes the
                // streams, disconnects and releases the wake lock.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                if (wakeLock != null)
                    wakeLock.release();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar progressBar = (ProgressBar) ((View) null).findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            if (!isItem3) ((TextView) ((View) null).findViewById(R.id.labelTextView)).setTextColor(0);
            if (!isItem3) {
                ((TextView) ((View) null).findViewById(R.id.labelRunningTime)).setTextColor(0);
            }

            ImageButton imageButton = (ImageButton) ((View) null).findViewWithTag("RoundButton");
            imageButton.setImageResource(R.drawable.delete_filled);
            int padding = imageButton.getLayoutParams().width / 3;
            imageButton.setPadding(padding, padding, padding, padding);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelVideoDownload(position);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // progress keeps the highest percentage seen, so it never moves backwards.
            if (values[0] > progress) progress = values[0];

            try {
                if (!isCancelled()) {
                    ProgressBar progressBar = (ProgressBar) ((View) null).findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(values[0]);

                    if (!isItem3) ((TextView) ((View) null).findViewById(R.id.labelTextView)).setTextColor(0);
                    if (!isItem3) ((TextView) ((View) null).findViewById(R.id.labelRunningTime)).setTextColor(0);
                    ImageButton imageButton = (ImageButton) ((View) null).findViewWithTag("RoundButton");
                    imageButton.setImageResource(R.drawable.delete_filled);

                    int padding = imageButton.getLayoutParams().width / 3;
                    imageButton.setPadding(padding, padding, padding, padding);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelVideoDownload(position);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Log.d("BRIDENO", "CollectionOrVideoTab Download error: " + result);
                    if (result.contains("No space")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        alert
                                .setTitle("Download error")
                                .setMessage("No space left on device.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } else {
                    Toast.makeText(context, "Download complete!", Toast.LENGTH_LONG).show();
                }

                //load fragment again to show list of downloads recently.
                Utilities.detachAndAttachCurrentFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        // Setting this before the view is created stops onCreateView from deriving the position
        // itself. Nested tabs receive their parent's value this way.
        this.tabPosition = tabPosition;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public Tab getTab() {
        return tab;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setIsOnStartUp(boolean onStartUp) {
        isOnStartUp = onStartUp;
    }


    /**
     * Refreshes the list when videos are unlocked or locked, for example after a purchase,
     * so the lock labels are updated.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        /**
         * Only refreshes rows when an adapter exists. Before the list is first built, the
         * broadcast is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Listens for the "com.brideno.core.UNLOCKVIDEOS" action with the single reused receiver.
     * getContext must be non-null, so this runs only while the fragment is attached.
     */
    public void registerUnlockOrLockVideos() {
        if (null == notificationUnlockVideos) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    /**
     * Only a receiver that was created is unregistered. In onCreateView's early-return path none
     * is created, so nothing is unregistered there.
     */
    public void unregisterUnlockOrLockVideos() {
        if (null != notificationUnlockVideos) {
            getContext().unregisterReceiver(notificationUnlockVideos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each view lifetime registers and
        // unregisters the receiver once.
        unregisterUnlockOrLockVideos();
    }

    @Override
    public boolean isShowLoginScreen() {
        // True only for a logged-out user on a main tab whose "LockedUntilSignIn" property is
        // exactly "1". A null tab gives false.
        return  !CheckoutApp.loggedIn() && null != tab && tab.getIsMainTab().equals("1") && tab.getProperties() != null && tab.getProperties().get("LockedUntilSignIn") != null && tab.getProperties().get("LockedUntilSignIn").equals("1");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the navigator can show the login screen on top of this
        // fragment.
        if (isShowLoginScreen()) {
            TabLayoutNavigator.showLoginScreen(this);
        }
    }
}
