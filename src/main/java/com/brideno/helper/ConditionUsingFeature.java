/*
 * Reads feature switches from LVATabUtilities.appProperties, each with one lookup and its own
 * default for when the key is absent.
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;

/**
 * Feature switches from the app properties: "1" turns a switch on, "0" off.
 */
public class ConditionUsingFeature {

    private static boolean isOn(String key, boolean defaultValue) {
        String value = LVATabUtilities.appProperties.get(key);
        // Only the exact string "1" turns a switch on. Any other present value, such as "true" or
        // "", turns it off, and only a missing key gives the default.
        return value == null ? defaultValue : value.equals("1");
    }

    public static boolean allowInputUserNameOrEmailIntoEmailFieleForLogInScreen() {
        return isOn("AllowUsernameLogin", false);
    }

    public static boolean checkFavouritesIconIsHeart() {
        return isOn("FavouritesIconIsHeart", false);
    }

    public static boolean isSetupGoToButtonAllTheSame() {
        return isOn("GoToButtonAllTheSame", false);
    }

    /**
     * The two detail-screen icon switches default to shown, and the others default to off.
     */
    public static boolean isShowFavoriteIconInSideDetailVideoScreen() {
        return isOn("ShowFavourites", true);
    }

    public static boolean isShowWatchListIconInSideDetailVideoScreen() {
        return isOn("ShowWatchlist", true);
    }
}
