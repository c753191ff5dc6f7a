/*
 * Represents one video parsed from the backend JSON, with its access rule, its YouTube details and
 * its downloaded file. Purchase state is worked out on each call from productId, through Product,
 * against the unlocked products. For VidApp videos that have a source id, setYouTubeInformation
 * fills in the title and duration later, and youTubeInformationIsLoaded reports when it has. As an
 * ICategory it exposes its id and its categories string for filtering.
 */
package com.brideno.core;

import android.content.Context;

import com.brideno.refactor.filter.lib.ICategory;

import org.json.JSONObject;

import java.io.File;

/**
 * One video of the app data. A video with no product is free; otherwise it is open once its
 * product is unlocked.
 */
public class Video implements ICategory {
    private String videoId = "";
    private String sourceId = "";
    private String title = "";
    private String description = "";
    private String thumbnail = "";
    private String categories = "";
    private String type = "video";
    private String productId = "";
    private String dataSource = "";
    private String entryTime = "";
    private String previewVideoUrl = "";
    private String downloadFileUrl = "";
    /**
     * Null until setYouTubeInformation runs and never null after; null is the not-yet-loaded
     * marker.
     */
    private String youTubeDuration;
    /**
     * Not read from the JSON; stays 0 until setFileSize is called.
     */
    private int fileSize;

    public Video() {
    }

    public Video(JSONObject json) {
        videoId = json.optString("VideoId");
        sourceId = json.optString("SourceId");
        title = json.optString("Title");
        description = json.optString("Description");
        thumbnail = json.optString("Thumbnail");
        categories = json.optString("Categories");
        type = json.optString("Type", "video");
        productId = json.optString("ProductId");
        // Falls back to the app-wide data source when the video omits it.
        dataSource = json.optString("DataSource", LVATabUtilities.getDataSource());
        entryTime = json.optString("EntryTime");
        previewVideoUrl = json.optString("PreviewVideoUrl");
        downloadFileUrl = json.optString("DownloadFileUrl");
    }

    public boolean isPurchased() {
        // An empty productId means free, and no Product is built.
        return productId.isEmpty() || getProduct().getPurchased();
    }

    public Product getProduct() {
        return new Product(productId);
    }

    public boolean hasPreviewVideo() {
        // Pivotshare previews are given by getPivotsharePreviewVideoUrl instead, so the two never
        // both report a preview.
        return !previewVideoUrl.isEmpty() && !dataSource.equals("Pivotshare");
    }

    public String getPivotsharePreviewVideoUrl() {
        return dataSource.equals("Pivotshare") ? previewVideoUrl : "";
    }

    /**
     * The entry time from the app data, or else the YouTube duration once it is loaded.
     */
    public String getVideoEntryTimeText() {
        // Example: entryTime "12:30" wins; entryTime "" with duration "4:05" gives "4:05"; before
        // YouTube data arrives it gives "".
        if (!entryTime.isEmpty() || youTubeDuration == null) {
            return entryTime;
        }
        return youTubeDuration;
    }

    /**
     * Only VidApp videos hosted on YouTube wait for their title and duration.
     */
    public boolean youTubeInformationIsLoaded() {
        // Example: a Pivotshare video, or a VidApp video with no source id, counts as loaded at
        // once; a VidApp video with a source id waits for youTubeDuration.
        return !dataSource.equals("VidApp") || sourceId.isEmpty() || youTubeDuration != null;
    }

    public void setYouTubeInformation(String title, String duration) {
        // A null or empty title keeps the backend title.
        if (title != null && !title.isEmpty()) {
            this.title = title;
        }
        // A null duration becomes "", which still marks the information as loaded.
        youTubeDuration = duration != null ? duration : "";
    }

    /**
     * The downloaded file is named after the video id in the app's files folder.
     */
    public void deleteVideo(Context context) {
        // An absent file leaves nothing to delete and raises no error.
        new File(context.getFilesDir(), videoId).delete();
    }

    @Override
    public String getId() {
        return videoId;
    }

    @Override
    public String getCategory() {
        return categories;
    }

    @Override
    public void setTag(String tag) {
        // Replaces the whole categories string, which getCategory and the search in Utilities
        // read.
        categories = tag;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDownloadFileUrl() {
        return downloadFileUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
