package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

public class DataProvider {
    /**
     * Drops the cached search results, so that nothing found before sign-out is shown after it.
     */
    public static void clearData() {
        LVATabUtilities.tabSearchResults.clear();
        LVATabUtilities.videoSearchResults.clear();
    }
}
