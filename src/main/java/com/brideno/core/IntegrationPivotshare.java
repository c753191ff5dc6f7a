package com.brideno.core;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the media of Pivotshare collection, author and category tabs. Each media object goes
 * into vidAppVideos and, as a video item in the order received, into its tab; a tab with items
 * counts as loaded.
 */
public class IntegrationPivotshare {

    public interface ListenerResponse {
        void success(String id);

        void fail(String id);
    }

    public static void getCollectionMedia(String tabId) {
        getMedia("collection", tabId, null);
    }

    public static void getAuthorMedia(String tabId) {
        getMedia("author", tabId, null);
    }

    public static void getCategoryMedia(String tabId, ListenerResponse listener) {
        getMedia("category", tabId, listener);
    }

    private static void getMedia(String pivotshareType, final String tabId, final ListenerResponse listener) {
        String url = LVATabUtilities.getBackendUrl() + "pivotshare/" + pivotshareType + "/" + tabId + "/media";
        LVATabUtilities.requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                JSONArray media = response.optJSONArray("media");
                // Every video is in vidAppVideos before the tab gets its first item, so a tab
                // that shows items never names a missing video.
                for (int i = 0; media != null && i < media.length(); i++) {
                    Video video = new Video(media.optJSONObject(i));
                    LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
                }
                for (int i = 0; media != null && i < media.length(); i++) {
                    TabItem tabItem = new TabItem();
                    tabItem.setTabId(tabId);
                    tabItem.setChildId(media.optJSONObject(i).optString("VideoId"));
                    tabItem.setType("video");
                    tabItem.setPosition(String.valueOf(i + 1));
                    tab.addTabItem(tabItem);
                }
                if (listener != null) {
                    listener.success(tabId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "IntegrationPivotshare " + tabId + ": " + error);
                if (listener != null) {
                    listener.fail(tabId);
                }
            }
        }));
    }
}
