/*
 * Lists one remote list of videos. onViewCreated first builds a one-tab adapter in
 * setupRecyclerView, then calls the subclass's loadVideos. The subclass hands the repository's
 * answer to showVideos, and a failure reaches onErrorResponse, which passes an empty list so the
 * empty state shows. showVideos keeps only entries whose video id is a key of
 * LVATabUtilities.vidAppVideos. The tab field is created in setupRecyclerView and shared by the
 * click handler and every item, so setupRecyclerView must run before showVideos.
 */
package com.brideno.browse;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A page listing one of the repository's lists the way DownloadsFragment lists downloads. A failed
 * request shows the empty state.
 */
public abstract class BaseRepositoryBrowseFragment extends BaseBrowseFragment implements Response.ErrorListener {
    /**
     * Created once per view in setupRecyclerView; showVideos gives it data only when at least one
     * entry matched.
     */
    private CollectionOrVideoAdapter adapter;
    private RecyclerView recyclerVideo;
    /**
     * A local tab that is never put into vidAppTabs. Its name becomes each item's tab id, and it
     * is passed along when an item opens its details.
     */
    private Tab tab;

    @Override
    protected int getLayout() {
        // Reuses the downloads page's layout, whose list has the id list_item.
        return R.layout.fragment_downloads;
    }

    /**
     * The name of the page's own tab, which is not loaded from app data.
     */
    protected abstract String getTabName();

    /**
     * Asks the repository for the list; the answer goes to showVideos, a failure to onErrorResponse.
     */
    protected abstract void loadVideos();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        // Comes after setupRecyclerView, so the adapter and tab exist before any answer reaches
        // showVideos.
        loadVideos();
    }

    private void setupRecyclerView(@NonNull View view) {
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tab = new Tab();
        tab.setName(getTabName());
        // "1" is the same string MainActivity.setUpApp compares when it picks main tabs. This tab
        // is not in vidAppTabs, though, so it never becomes a pager page.
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        adapter = new CollectionOrVideoAdapter(inflater, tab, 3, new CollectionOrVideoListener() {
            @Override
            public void setUpTabItem(final TabItem tabItem, ViewGroup root, RelativeLayout vRoundButton, TextView vTextChannels, View vPlus) {
                if (vPlus != null) {
                    // Unpurchased items show the plus marker and purchased ones hide it.
                    vPlus.setVisibility(tabItem.isPurchased() ? View.GONE : View.VISIBLE);
                }
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child id is the resolved video id that showVideos set.
                        goToDetailVideo(tabItem.getChildId(), tab);
                    }
                });
            }

            @Override
            public void onPivotShareCarouselItemClick(Feature item, RelativeLayout vRoundButton, Tab tab) {

            }

            @Override
            public void setUpTabItem(TabItem item, ViewGroup vg, View vPlus) {
                // Same purchase rule as the other overload: hidden when purchased, shown
                // otherwise.
                vPlus.setVisibility(item.isPurchased() ? View.GONE : View.VISIBLE);
            }
        });

        recyclerVideo = (RecyclerView) view.findViewById(R.id.list_item);
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
        recyclerVideo.addItemDecoration(new DividerItemDecoration(LVATabUtilities.context, DividerItemDecoration.VERTICAL));
        recyclerVideo.setAdapter(adapter);
    }

    /**
     * An entry names its video by videoId, or when that is 0 by sourceVideoId; entries naming no
     * video of the app are skipped. The answer may come after the page has closed: then nothing
     * happens.
     */
    protected void showVideos(List<BrowseResponse> responses) {
        if (getView() == null) {
            return;
        }
        ArrayList<TabItem> tabItems = new ArrayList<>();
        for (BrowseResponse response : responses) {
            // For example, videoId 42 gives "42". videoId 0 with sourceVideoId 7 hands "7" to
            // Utilities.getVideoIdFromSourceId, and its result is used as the key.
            String videoId = response.videoId != 0 ? String.valueOf(response.videoId) : Utilities.getVideoIdFromSourceId(String.valueOf(response.sourceVideoId));
            // Only ids present in the loaded app data are kept, so an entry for a video the app
            // does not know is dropped.
            if (LVATabUtilities.vidAppVideos.containsKey(videoId)) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId(tab.getName());
                tabItem.setChildId(videoId);
                tabItem.setType("video");
                // Positions count only kept entries: if the second of three entries is skipped,
                // the other two get "1" and "2".
                tabItem.setPosition((tabItems.size() + 1) + "");
                tabItems.add(tabItem);
            }
        }

        // With nothing kept, the adapter is not touched; the list is hidden and the empty state
        // drawn instead.
        if (tabItems.size() > 0) {
            adapter.setDataSource(tabItems);
        }
        else {
            // The list covers the empty state.
            recyclerVideo.setVisibility(View.GONE);
            // getView was checked for null at the top, so the empty state always has a view to
            // draw on.
            showNoVideo(getView());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("BRIDENO", "onErrorResponse: " + error);
        // A failure is treated as an empty answer, so it takes the same empty-state path.
        showVideos(new ArrayList<BrowseResponse>());
    }
}
