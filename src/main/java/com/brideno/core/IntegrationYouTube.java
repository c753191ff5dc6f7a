package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the YouTube titles and durations of the VidApp videos that still lack them.
 */
public class IntegrationYouTube {
    /**
     * Set while a request is in flight, so the callers' repeated polls send no second one.
     */
    private static volatile boolean isLoading = false;

    /**
     * One request for every video still waiting, by source id. A requested id that the answer
     * leaves out gets no title and an empty duration, so nothing waits for it any longer.
     */
    public static void loadDurationsAndTitles() {
        if (isLoading) {
            return;
        }
        final HashMap<String, Video> videosBySourceId = new HashMap<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (!video.youTubeInformationIsLoaded()) {
                videosBySourceId.put(video.getSourceId(), video);
            }
        }
        if (videosBySourceId.isEmpty()) {
            return;
        }
        isLoading = true;
        String url = LVATabUtilities.getBackendUrl() + "youtube/videos?id=" + TextUtils.join(",", videosBySourceId.keySet());
        LVATabUtilities.requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray items = response.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    Video video = videosBySourceId.remove(item.optString("id"));
                    if (video != null) {
                        video.setYouTubeInformation(item.optString("title"), formatDuration(item.optString("duration")));
                    }
                }
                for (Video video : videosBySourceId.values()) {
                    video.setYouTubeInformation(null, "");
                }
                isLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "loadDurationsAndTitles: " + error);
                isLoading = false;
            }
        }));
    }

    /**
     * An ISO-8601 duration as a running time: "PT12M30S" gives "12:30", "PT1H2M3S" gives
     * "1:02:03", "PT45S" gives "0:45". Anything else gives "".
     */
    private static String formatDuration(String duration) {
        Matcher matcher = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(duration);
        if (!matcher.matches()) {
            return "";
        }
        int hours = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) : 0;
        int minutes = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0;
        int seconds = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
