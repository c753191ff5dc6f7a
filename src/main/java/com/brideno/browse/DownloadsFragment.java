/*
 * Lists the videos downloaded to the device in the browse pager, or shows the empty state when
 * there are none. Each load wraps the downloaded videos in TabItems under a locally built
 * Downloads tab and passes them to a CollectionOrVideoAdapter. Tapping a row or its round button
 * opens that video's detail screen. The list reloads when the page becomes visible with a changed
 * count, and when a broadcast with the unlock or browse action arrives. The receiver is registered
 * in onViewCreated and unregistered in onDestroy.
 */
package com.brideno.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;

public class DownloadsFragment extends BaseBrowseFragment {
    private CollectionOrVideoAdapter adapter;
    private RecyclerView recyclerVideo;
    /**
     * Created once and reused on later registrations.
     */
    private RefreshDownloadsTab refreshDownloadTab;
    private Tab tab;
    private ArrayList<TabItem> tabItems;


    @Override
    protected int getDrawable() {
        return R.drawable.ic_downloads;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_downloads;
    }

    @Override
    protected int getTextNoVideo() {
        return R.string.no_download;
    }

    public static DownloadsFragment newInstance() {

        Bundle args = new Bundle();

        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration uses getContext(), so the fragment must be attached at this point.
        registerRefreshDownloadsTab();
        setupRecyclerView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a local Tab for the list: name Downloads, main-tab flag "1", template Videos (Small
     * Thumbnails). This Tab is passed to the adapter and, through goToDetailVideo, to row clicks.
     */
    private void setupRecyclerView(@NonNull View view) {

        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tab = new Tab();
        tab.setName("Downloads");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        tabItems = new ArrayList<>();
        adapter = new CollectionOrVideoAdapter(inflater, tab, 3, new CollectionOrVideoListener() {
            @Override
            public void setUpTabItem(final TabItem tabItem, ViewGroup root, final RelativeLayout vRoundButton, TextView vTextChannels, View vPlus) {

                // The button is filled with the HighlightHEX colour and has a white stroke.
                ImageButton buttonShare = addRoundButton(vRoundButton, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
                buttonShare.setOnClickListener(null);
                root.setOnClickListener(null);
                final Video tempVideo = tabItem.getVideo();
                if (vPlus != null) {

                    boolean isHideIconBuy = false;
                    // A missing video counts as purchased and hides the buy indicator.
                    if (tempVideo == null || tempVideo.isPurchased()) {
                        isHideIconBuy = true;
                    }
                    if (!isHideIconBuy) {
                        vPlus.setVisibility(View.VISIBLE);
                    }
                    else {
                        vPlus.setVisibility(View.GONE);
                    }
                }

                // One listener serves both the round button and the whole row.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDetailVideo(tempVideo.getVideoId(), tab);
                    }
                };

                buttonShare.setOnClickListener(listener);
                root.setOnClickListener(listener);
            }

            @Override
            public void onPivotShareCarouselItemClick(Feature item, RelativeLayout vRoundButton, Tab tab) {

            }

            @Override
            public void setUpTabItem(TabItem item, ViewGroup vg, View vPlus) {
                // In this overload, the indicator is hidden exactly when the TabItem reports
                // purchased.
                if (item.isPurchased()) {
                    vPlus.setVisibility(View.GONE);
                }
                else {
                    vPlus.setVisibility(View.VISIBLE);
                }

            }
        });


        recyclerVideo = (RecyclerView) view.findViewById(R.id.list_item);
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));

        recyclerVideo.addItemDecoration(new DividerItemDecoration(LVATabUtilities.context, DividerItemDecoration.VERTICAL));
        recyclerVideo.setAdapter(adapter);
        setupDataSource();
    }

    /**
     * Reads the downloaded videos on every call. If any exist, it rebuilds tabItems in order with
     * 1-based positions as strings, so the first video gets "1", each typed video under tab
     * Downloads. If there are none, it shows the empty state once a view exists.
     */
    private void setupDataSource() {

        Video[] videos = Utilities.getDownloadedVideos();

        if (videos.length > 0) {
            recyclerVideo.setVisibility(View.VISIBLE);
            tabItems.clear();
            for (int i = 0; i < videos.length; i++) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId("Downloads");
                tabItem.setChildId(videos[i].getVideoId());
                tabItem.setType("video");
                tabItem.setPosition((i + 1) + "");
                tabItems.add(tabItem);
            }

            adapter.setDataSource(tabItems);
        }
        else {
            if (getView() != null) {
                showNoVideo(getView());
            }

        }


    }

    private ImageButton addRoundButton(final RelativeLayout vRoundButton, final String tag, int backgroundFill, int strokeColor) {
        // 30 density-independent units converted to pixels, e.g. 90 px at density 3.0. The
        // button's params below pin it to the right edge with a 25 px margin and drop bottom
        // alignment.
        int radius = (int) (30 * LVATabUtilities.getScreenDensity());
        ImageButton buttonShare = LVATabUtilities.createRoundButton(tag, radius, backgroundFill, strokeColor);
        ((RelativeLayout.LayoutParams) buttonShare.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) buttonShare.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) buttonShare.getLayoutParams()).rightMargin = 25;
        vRoundButton.addView(buttonShare);
        // The tag is overwritten after creation, so the button ends up tagged RoundButton instead
        // of the tag passed in.
        buttonShare.setTag("RoundButton");

        return buttonShare;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page is shown and the adapter's row count differs from the current
        // download count. For example, 2 rows against 3 downloads triggers a reload.
        if (isVisibleToUser && recyclerVideo != null && adapter != null) {

            if (adapter.getItemCount() != Utilities.getDownloadedVideos().length) {
                setupDataSource();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showNoVideo(View view) {

        // Hides the list and empties the adapter before the base class fills the empty-state
        // views. The checks skip this step if the list is not set up yet.
        if (recyclerVideo != null && tabItems != null && adapter != null) {
            recyclerVideo.setVisibility(View.GONE);
            adapter.setDataSource(new ArrayList<TabItem>());
        }
        super.showNoVideo(view);
    }

    public void registerRefreshDownloadsTab() {
        if (refreshDownloadTab == null) {
            refreshDownloadTab = new RefreshDownloadsTab();
        }
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.brideno.core.UNLOCKVIDEOS");

        getContext().registerReceiver(refreshDownloadTab, filter);
    }

    /**
     * An inner, non-static receiver, so it can call setupDataSource on this fragment.
     */
    public class RefreshDownloadsTab extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list for the unlock action or BROWSE_ACTION.
            if (intent.getAction().equals("com.brideno.core.UNLOCKVIDEOS") || intent.getAction().equals(BROWSE_ACTION)) {
                setupDataSource();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set only by registerRefreshDownloadsTab, so this unregisters only
        // after a registration.
        if(refreshDownloadTab != null) {
            getContext().unregisterReceiver(refreshDownloadTab);
        }
    }
}
