package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

public class TextResourceProvider {

    /**
     * "Videos" or "Video", unless the app properties set "CollectionsScreenVideosLabel" (plural)
     * or "CollectionsScreenVideoLabel" (singular).
     */
    public static String getLabelCollectionVideos(boolean plural) {
        String label = LVATabUtilities.getAppProperty(plural ? "CollectionsScreenVideosLabel" : "CollectionsScreenVideoLabel");
        if (label != null) {
            return label;
        }
        return plural ? "Videos" : "Video";
    }
}
