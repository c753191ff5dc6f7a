package com.brideno.core;

public class LVAConstants {
    /**
     * The bottom bar shows at most five tab icons.
     */
    public static int getMaxNumberOfTabIconsDisplaydAlongBottom() {
        return 5;
    }
}
