/*
 * onCreate first sets LVATabUtilities' context, activity, pager, font and Volley queue, then
 * loadAppData fetches the backend's "app" data. On success, readAppData fills the shared maps and
 * setUpApp builds one CollectionOrVideoTab page per main tab. A JSON error or a network error
 * shows the time-out dialog instead. Back pops the activity's back stack first, then asks
 * TabLayoutNavigator, and closes the screen only when neither handles it.
 */
package com.brideno.core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.browse.PagerAdapter;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetupToolbarHandler;
import com.brideno.helper.TimeOutLoadingDialog;
import com.brideno.refactor.filter.lib.AnalystFilter;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The launcher: fetches the app data from the backend, styles the toolbar and shows the main tabs,
 * one CollectionOrVideoTab a page. A failed fetch shows the time-out notice.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public so LVATabUtilities.showBackIconAndTitle can reach its title views.
     */
    public Toolbar toolbar;
    /**
     * Becomes true only at the end of setUpApp; it stays false when the data fails to load or
     * parse.
     */
    public boolean isDoneSetup = false;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout_main);

        // The application context outlives this activity; the activity itself is kept in
        // mainActivity for UI work.
        LVATabUtilities.context = getApplicationContext();
        LVATabUtilities.mainActivity = this;
        LVATabUtilities.viewPager = findViewById(R.id.view_pager_main);
        LVATabUtilities.latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        // A disk cache in a "volley" folder under the app's cache directory.
        LVATabUtilities.volleyCache = new DiskBasedCache(new File(getCacheDir(), "volley"));
        LVATabUtilities.requestQueue = new RequestQueue(LVATabUtilities.volleyCache, new BasicNetwork(new HurlStack()));
        // Started before loadAppData adds the first request.
        LVATabUtilities.requestQueue.start();

        // Comes last, because getBackendUrl and requestQueue need the fields set above.
        loadAppData();
    }

    private void loadAppData() {
        LVATabUtilities.requestQueue.add(new JsonObjectRequest(Request.Method.GET, LVATabUtilities.getBackendUrl() + "app", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    readAppData(response);
                    // Runs only if readAppData finished without a JSONException. A parse error
                    // part-way leaves the maps partly filled and shows the time-out dialog.
                    setUpApp();
                } catch (JSONException e) {
                    Log.e("BRIDENO", "App data error", e);
                    TimeOutLoadingDialog.show(MainActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "App data not loaded - " + error);
                TimeOutLoadingDialog.show(MainActivity.this);
            }
        }));
    }

    /**
     * Fills the shared app data. The basic info comes first, since videos and tabs take their
     * data source from it.
     */
    private void readAppData(JSONObject response) throws JSONException {
        readStrings(response.getJSONObject("AppBasicInfo"), LVATabUtilities.appBasicInfo);
        readStrings(response.getJSONObject("AppProperties"), LVATabUtilities.appProperties);
        // Only the exact value "Dark" turns on the dark scheme; any other value, or none, gives
        // the light one.
        GetPropertiesApp.isDark = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme"));

        JSONArray videos = response.getJSONArray("Videos");
        for (int i = 0; i < videos.length(); i++) {
            Video video = new Video(videos.getJSONObject(i));
            // A later video with the same id replaces the earlier one; tabs below work the same
            // way.
            LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        }
        JSONArray tabs = response.getJSONArray("Tabs");
        for (int i = 0; i < tabs.length(); i++) {
            Tab tab = new Tab(tabs.getJSONObject(i));
            LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
        }
    }

    private void readStrings(JSONObject json, java.util.Map<String, String> map) throws JSONException {
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            // optString stores every value as a string, so a number 3 becomes "3".
            map.put(names.getString(i), json.optString(names.getString(i)));
        }
    }

    /**
     * The main tabs are those whose isMainTab is "1", in order of position.
     */
    private void setUpApp() {
        SetupToolbarHandler.setUpActionBar();

        List<Tab> mainTabs = new ArrayList<>();
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            // Only the exact string "1" marks a main tab.
            if (tab.getIsMainTab().equals("1")) {
                mainTabs.add(tab);
            }
        }
        Collections.sort(mainTabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab a, Tab b) {
                // Positions are parsed as numbers, so "2" sorts before "10".
                return Integer.parseInt(a.getPosition()) - Integer.parseInt(b.getPosition());
            }
        });

        List<LVAFragment> fragments = new ArrayList<>();
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < mainTabs.size(); i++) {
            CollectionOrVideoTab fragment = new CollectionOrVideoTab();
            fragment.setTabId(mainTabs.get(i).getTabId());
            // i is the page index after sorting, matching the order in the adapter.
            fragment.setTabPosition(i);
            fragment.setParent(true);
            fragments.add(fragment);
            adapter.add(fragment, mainTabs.get(i).getName());
        }
        // The same fragments in the same order go to TabLayoutNavigator, so a pager position names
        // the same fragment in both.
        TabLayoutNavigator.setFragments(fragments);
        LVATabUtilities.viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page's fragment stays alive and switching tabs
        // never recreates them; with 4 tabs the limit is 4.
        LVATabUtilities.viewPager.setOffscreenPageLimit(fragments.size());
        LVATabUtilities.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayoutNavigator.onPageSelected(position);
            }
        });
        // Tab titles come from PagerAdapter.getPageTitle, which gives the tab names added above.
        tabLayout.setupWithViewPager(LVATabUtilities.viewPager);
        tabLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        tabLayout.setTabTextColors(GetPropertiesApp.getColorText(), GetPropertiesApp.getTextHighlight());
        tabLayout.setSelectedTabIndicatorColor(GetPropertiesApp.getTextHighlight());

        // The filter screen reads this index of the videos' categories.
        try {
            // Built only for what its constructor does; the object is not kept. A write failure is
            // logged, and setup still completes.
            new AnalystFilter<>(LVATabUtilities.vidAppVideos, LVATabUtilities.context);
        } catch (IOException e) {
            Log.e("BRIDENO", "Filter index not written", e);
        }
        isDoneSetup = true;
    }

    public void hideOrShowSlidingTab(boolean show) {
        // GONE also frees the space the tab strip took up.
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // The activity's own back stack comes first, then TabLayoutNavigator; the activity closes
        // only when back returns false.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (!TabLayoutNavigator.back()) {
            super.onBackPressed();
        }
    }
}
