package com.brideno.refactor.tablet;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Column count of the tab grids: one column for every 300 dp of screen width, at least one, so
 * a phone in portrait gets a single column.
 */
public class UtilityTablet {
    private static int numberOfColumns = 0;

    /**
     * Measured once and kept until resetNumberOfColumns(), e.g. after a rotation.
     */
    public static int calculateNumberOfColumns(Resources resources) {
        if (numberOfColumns == 0) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            numberOfColumns = Math.max(1, (int) (metrics.widthPixels / metrics.density / 300));
        }
        return numberOfColumns;
    }

    public static void resetNumberOfColumns() {
        numberOfColumns = 0;
    }
}
