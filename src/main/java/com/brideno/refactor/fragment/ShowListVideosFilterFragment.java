/*
 * Shows filter results given as a list of video ids, which setVideos must supply before the view
 * is built. Each id becomes a video TabItem under a synthetic tab named "Filter", and a
 * CollectionOrVideoAdapter shows these as small thumbnail rows. The adapter's listener shows a
 * row's lock icon unless the item is purchased, and a click opens that video's details. The header
 * takes its nav bar colours from the app properties, and its back arrow pops the activity's back
 * stack.
 */
package com.brideno.refactor.fragment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.Feature;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter's result list, opened over the whole window under "SearchView": one small thumbnail
 * row a video; a row opens the video's details over it.
 */
public class ShowListVideosFilterFragment extends LVAFragment {
    /**
     * Starts empty, so without a setVideos call the screen shows an empty list.
     */
    private List<String> videos = new ArrayList<>();

    public void setVideos(List<String> videos) {
        // The given list is kept as it is, not copied. onCreateView reads it only when the view is
        // built, so later changes show only after a rebuild.
        this.videos = videos;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_results, container, false);
        view.setBackgroundColor(GetPropertiesApp.getLindSeparate());

        // The header stands in for the toolbar, which this screen covers.
        view.findViewById(R.id.filter_header).setBackgroundColor(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX")));
        TextView title = (TextView) view.findViewById(R.id.filter_title);
        title.setTypeface(LVATabUtilities.latoRegular);
        title.setTextColor(GetPropertiesApp.getNavBarHighlight());
        ImageView back = (ImageView) view.findViewById(R.id.filter_back);
        back.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenNavigator.back();
            }
        });

        // A synthetic tab, as the downloads list has: rows carry its name as their tab id.
        final Tab tab = new Tab();
        tab.setName("Filter");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        CollectionOrVideoAdapter adapter = new CollectionOrVideoAdapter(inflater, tab, 3, new CollectionOrVideoListener() {
            @Override
            public void setUpTabItem(TabItem tabItem, ViewGroup itemContainer, RelativeLayout targetLayout, TextView label, View symbolLock) {
                // The round-button variant ignores the button layout and label, and handles the
                // row exactly as the three-argument variant does.
                setUpTabItem(tabItem, itemContainer, symbolLock);
            }

            @Override
            public void setUpTabItem(final TabItem tabItem, ViewGroup itemContainer, View lockStatusImageView) {
                // The lock icon is visible for items not yet purchased and gone once they are
                // purchased.
                lockStatusImageView.setVisibility(tabItem.isPurchased() ? View.GONE : View.VISIBLE);
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child id is the video id taken from videos, and the synthetic tab is
                        // passed along as the row's tab.
                        BaseBrowseFragment.goToDetailVideo(tabItem.getChildId(), tab);
                    }
                });
            }

            // Every row here is of type video, so no carousel click is handled.
            @Override
            public void onPivotShareCarouselItemClick(Feature feature, RelativeLayout mainRelativeLayout, Tab tab) {

            }
        });

        ArrayList<TabItem> tabItems = new ArrayList<>();
        // Row positions are 1-based and stored as strings: the third id gets "3".
        for (int i = 0; i < videos.size(); i++) {
            TabItem tabItem = new TabItem();
            tabItem.setTabId("Filter");
            tabItem.setChildId(videos.get(i));
            tabItem.setType("video");
            tabItem.setPosition((i + 1) + "");
            tabItems.add(tabItem);
        }
        // The rows are given to the adapter before it is attached to the list.
        adapter.setDataSource(tabItems);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list_item);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // This is the support library's DividerItemDecoration, as imported here, not the helper
        // class of the same name that adds spacing.
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        return view;
    }
}
