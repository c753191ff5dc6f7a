/*
 * Holds one tab or collection parsed from the backend JSON, and answers load and layout questions
 * by consulting the shared LVATabUtilities maps vidAppVideos and vidAppTabs. The JSON constructor
 * fills each scalar field, using a default when a key is missing, copies Properties as strings,
 * and turns each Items entry into a TabItem keyed by its child id. The load checks read the global
 * maps at call time, so their answers change as videos, tabs and YouTube details arrive.
 */
package com.brideno.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tab or collection of the app data. Its items are kept by position, so getItemList gives
 * them in the order the backend sent them.
 */
public class Tab {
    /**
     * Package-private so that Utilities can set "SearchScreen" on a Tab built with the no-argument
     * constructor.
     */
    String tabId = "";
    private String name = "";
    /**
     * Flags and position stay as the strings sent, with "0" when the key is missing.
     */
    private String isMainTab = "0";
    private String position = "0";
    private String templateId = "";
    private String templateName = "";
    private String type = "tab";
    private String description = "";
    private String thumbnail = "";
    private String sourceId = "";
    /**
     * Falls back to the app-wide data source when the JSON omits it; only the value "Pivotshare"
     * changes behaviour here.
     */
    private String dataSource = "";
    private String pivotshareType = "";
    /**
     * Values are kept as strings, so flags such as PivotshareCarousel are tested against "1".
     */
    private Map<String, String> properties = new HashMap<>();
    /**
     * Keyed by child id in insertion order; putting an existing key again replaces the value but
     * keeps its first slot.
     */
    private Map<String, TabItem> tabItems = new LinkedHashMap<>();

    public Tab() {
    }

    public Tab(JSONObject json) throws JSONException {
        tabId = json.optString("TabId");
        name = json.optString("Name");
        isMainTab = json.optString("IsMainTab", "0");
        position = json.optString("Position", "0");
        templateId = json.optString("TemplateId");
        templateName = json.optString("TemplateName");
        type = json.optString("Type", "tab");
        description = json.optString("Description");
        thumbnail = json.optString("Thumbnail");
        sourceId = json.optString("SourceId");
        dataSource = json.optString("DataSource", LVATabUtilities.getDataSource());
        pivotshareType = json.optString("PivotshareType");
        JSONObject props = json.optJSONObject("Properties");
        if (props != null) {
            JSONArray names = props.names();
            // props.names() is null for an empty object, hence the null test inside the loop
            // condition.
            for (int i = 0; names != null && i < names.length(); i++) {
                properties.put(names.getString(i), props.optString(names.getString(i)));
            }
        }
        JSONArray items = json.optJSONArray("Items");
        for (int i = 0; items != null && i < items.length(); i++) {
            // Each item records this tab's id as its parent, so tabId must already be read above;
            // a non-object element makes getJSONObject throw and the whole tab fails to parse.
            addTabItem(new TabItem(tabId, items.getJSONObject(i)));
        }
    }

    public void addTabItem(TabItem tabItem) {
        // Duplicate child ids overwrite each other, so a tab never holds the same child twice.
        tabItems.put(tabItem.getChildId(), tabItem);
    }

    public ArrayList<TabItem> getItemList() {
        // A fresh list each call, so callers may reorder it without touching the map; the TabItem
        // objects themselves are shared.
        return new ArrayList<>(tabItems.values());
    }

    public Map<String, TabItem> getTabItems() {
        // The live map, not a copy; TabItem counts rows through its size.
        return tabItems;
    }

    /**
     * True when every video item of this tab is in vidAppVideos. A Pivotshare tab whose media
     * has not been fetched yet has no items, and is not loaded until the fetch fills it.
     */
    public boolean allVideosAreLoaded() {
        // Checked first because an empty Pivotshare tab would otherwise pass the loop below
        // vacuously and report true.
        if (isPivotshareTabWithVideosStillToBeLoaded()) {
            return false;
        }
        for (TabItem tabItem : tabItems.values()) {
            // Only video rows are checked; one counts as missing while vidAppVideos has no entry
            // for its child id.
            if (tabItem.getType().equals("video") && LVATabUtilities.vidAppVideos.get(tabItem.getChildId()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every video of this tab, and of the tabs it lists, has its YouTube title and
     * duration.
     */
    public boolean allYouTubeInformationIsLoaded() {
        for (TabItem tabItem : tabItems.values()) {
            if (tabItem.getType().equals("video")) {
                Video video = tabItem.getVideo();
                // A video not yet in vidAppVideos does not hold the answer back; only a loaded
                // video still waiting on YouTube does.
                if (video != null && !video.youTubeInformationIsLoaded()) {
                    return false;
                }
            } else {
                Tab child = LVATabUtilities.vidAppTabs.get(tabItem.getChildId());
                // Recurses into listed tabs found in vidAppTabs; the child != this test stops a
                // tab that lists itself from recursing forever.
                if (child != null && child != this && !child.allYouTubeInformationIsLoaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isPivotshareTabWithVideosStillToBeLoaded() {
        // Example: DataSource "Pivotshare", any non-empty PivotshareType and no Items gives true;
        // once addTabItem adds one row it becomes false.
        return dataSource.equals("Pivotshare") && !pivotshareType.isEmpty() && tabItems.isEmpty();
    }

    /**
     * True when the tab lists other tabs or collections.
     */
    public boolean isItems() {
        for (TabItem tabItem : tabItems.values()) {
            // One non-video row is enough; a tab with mixed rows is both isItems and
            // isContainVideo.
            if (!tabItem.getType().equals("video")) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainVideo() {
        for (TabItem tabItem : tabItems.values()) {
            if (tabItem.getType().equals("video")) {
                return true;
            }
        }
        return false;
    }

    public boolean isPivotshareCarouselEnable() {
        // A missing property gives null, which "1".equals treats as false.
        return "1".equals(properties.get("PivotshareCarousel"));
    }

    public boolean isPivotshareFeatureCollectionEnable() {
        return "1".equals(properties.get("PivotshareFeatureCollection"));
    }

    public String getThumbnailURI(String size) {
        return thumbnail;
    }

    public String getTabId() {
        return tabId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsMainTab() {
        return isMainTab;
    }

    public void setIsMainTab(String isMainTab) {
        this.isMainTab = isMainTab;
    }

    public String getPosition() {
        return position;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getPivotshareType() {
        return pivotshareType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
