package com.brideno.core;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The web client of the app's WebViews. Links open in the same WebView.
 */
public class LVADetailsViewWebClient extends WebViewClient {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
