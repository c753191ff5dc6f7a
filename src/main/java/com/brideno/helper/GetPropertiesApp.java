/*
 * Colours depend only on isDark, except the highlights: these read a hex property and fall back
 * down a chain, from nav bar highlight to highlight to the text colour. Labels fall back to fixed
 * English words.
 */
package com.brideno.helper;

import android.graphics.Color;

import com.brideno.core.LVATabUtilities;

/**
 * Colours and labels from the app properties. Colours are stored without '#'; a missing or
 * malformed one falls back to the scheme's default.
 */
public class GetPropertiesApp {
    /**
     * Set when the app data is loaded: ColorScheme "Dark".
     */
    public static boolean isDark = false;

    private static int getColor(String key, int defaultColor) {
        try {
            // A missing key gives "#null", which parseColor rejects with an
            // IllegalArgumentException, so it ends in the default just as a malformed value does.
            return Color.parseColor("#" + LVATabUtilities.appProperties.get(key));
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    private static String getLabel(String key, String defaultLabel) {
        String label = LVATabUtilities.appProperties.get(key);
        // An empty label counts as missing and gives the default.
        return label != null && !label.isEmpty() ? label : defaultLabel;
    }

    public static int getColorScheme() {
        return isDark ? Color.BLACK : Color.WHITE;
    }

    public static int getColorText() {
        return isDark ? Color.WHITE : Color.parseColor("#333333");
    }

    public static int getTextNormal() {
        return isDark ? Color.WHITE : Color.parseColor("#555555");
    }

    public static int getTextHighlight() {
        return getColor("HighlightHEX", getColorText());
    }

    public static int getNavBarHighlight() {
        // For example, with neither NavBarHighlightHEX nor HighlightHEX set and a light scheme,
        // this gives #333333.
        return getColor("NavBarHighlightHEX", getTextHighlight());
    }

    public static int getLindSeparate() {
        return isDark ? Color.parseColor("#222222") : Color.parseColor("#EEEEEE");
    }

    public static String getFavoritesLabel() {
        return getLabel("FavoritesLabel", "Favourites");
    }

    public static String getWatchlistLabel() {
        return getLabel("WatchlistLabel", "Watchlist");
    }

    public static String getDownloadsLabel() {
        return getLabel("DownloadsLabel", "Downloads");
    }
}
