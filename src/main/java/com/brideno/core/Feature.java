package com.brideno.core;

/**
 * An item of a Pivotshare carousel or feature collection.
 */
public class Feature {
    private String featureType = "";
    private int videoId;

    public String getFeatureType() {
        return featureType;
    }

    public int getVideoId() {
        return videoId;
    }
}
