/*
 * Models one row of a tab, holding only the child's id and type and resolving what it shows
 * (title, thumbnail, running time, lock state) by looking the child up in
 * LVATabUtilities.vidAppVideos or vidAppTabs at call time. The type picks the map: "video" reads a
 * Video, any other type a Tab. A child not yet loaded gives empty text rather than an error.
 */
package com.brideno.core;

import org.json.JSONObject;

/**
 * One row of a tab: a video, or another tab or collection named by childId.
 */
public class TabItem {
    private String tabId = "";
    /**
     * Lookup key into both global maps, and also the key under which Tab stores this row.
     */
    public String childId = "";
    /**
     * Defaults to "video", so rows built with the no-argument constructor, such as video search
     * results, count as videos.
     */
    private String type = "video";
    private String position = "0";
    public int mediaCount;

    public TabItem() {
    }

    public TabItem(String tabId, JSONObject json) {
        this.tabId = tabId;
        childId = json.optString("ChildId");
        type = json.optString("Type", "video");
        position = json.optString("Position", "0");
        // A missing MediaCount gives 0.
        mediaCount = json.optInt("MediaCount");
    }

    public Video getVideo() {
        return LVATabUtilities.vidAppVideos.get(childId);
    }

    /**
     * A video row follows its video; a tab or collection row is open unless it is locked until
     * sign-in and nobody is signed in.
     */
    public boolean isPurchased() {
        if (type.equals("video")) {
            Video video = getVideo();
            // A video not yet loaded counts as purchased, so its row shows unlocked until its data
            // arrives.
            return video == null || video.isPurchased();
        }
        // tabIsLockedUntilSignIn gives false for a null tab, so a child tab missing from
        // vidAppTabs counts as open.
        return !Utilities.tabIsLockedUntilSignIn(LVATabUtilities.vidAppTabs.get(childId)) || Utilities.userIsSignedIn();
    }

    /**
     * A locked collection can be bought only when its properties name a product.
     */
    public boolean isPurchasable() {
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);
        // Short-circuits: an open row is never purchasable, and a missing tab or an absent or
        // empty ProductId gives false; the lookup is in vidAppTabs whatever the row's type.
        return !isPurchased() && tab != null && tab.getProperties().get("ProductId") != null && !tab.getProperties().get("ProductId").isEmpty();
    }

    public String getDataSource() {
        return LVATabUtilities.getDataSource();
    }

    public String getRunningTimeOrNumberOfItemsInSubTabs() {
        if (type.equals("video")) {
            Video video = getVideo();
            return video != null ? video.getVideoEntryTimeText() : "";
        }
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);
        int count = tab != null ? tab.getTabItems().size() : 0;
        // Counts direct rows only, not nested ones: 1 gives "1 ITEM", 3 gives "3 ITEMS", and 0 or
        // a missing tab gives "0 ITEM".
        return count > 1 ? count + " ITEMS" : count + " ITEM";
    }

    public String getThumbnailURI(String size) {
        if (type.equals("video")) {
            Video video = getVideo();
            return video != null ? video.getThumbnail() : "";
        }
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);
        return tab != null ? tab.getThumbnailURI(size) : "";
    }

    public String getItemNameOrTitle() {
        if (type.equals("video")) {
            Video video = getVideo();
            return video != null ? video.getTitle() : "";
        }
        Tab tab = LVATabUtilities.vidAppTabs.get(childId);
        return tab != null ? tab.getName() : "";
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
