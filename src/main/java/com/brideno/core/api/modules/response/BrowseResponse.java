package com.brideno.core.api.modules.response;

/**
 * One entry of a favourites or watchlist answer: {"videoId": 101, "sourceVideoId": 0}. Two entries
 * are equal when both ids are.
 */
public class BrowseResponse {

    public int videoId;
    public int sourceVideoId;

    public BrowseResponse() {
    }

    /**
     * The id must parse as an int.
     */
    public BrowseResponse(String videoId) {
        this.videoId = Integer.parseInt(videoId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BrowseResponse)) {
            return false;
        }
        BrowseResponse other = (BrowseResponse) o;
        return videoId == other.videoId && sourceVideoId == other.sourceVideoId;
    }

    @Override
    public int hashCode() {
        return 31 * videoId + sourceVideoId;
    }
}
