/*
 * Shows a tab's web page in a WebView inside a fragment, loading the address stored as the
 * description of the tab whose id was set. Links go through an LVADetailsViewWebClient tied to the
 * main activity, and JavaScript is enabled for the page.
 */
package com.brideno.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The Website child of a collection: the page whose address the tab's description holds.
 */
public class WebTab extends LVAFragment {
    /**
     * Must be set through setTabId, to an id present in vidAppTabs, before the view is created.
     */
    private String tabId;

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_tab, container, false);
        WebView webView = (WebView) view.findViewById(R.id.web_tab_web_view);

        LVADetailsViewWebClient wvc = new LVADetailsViewWebClient();
        wvc.setActivity(LVATabUtilities.mainActivity);
        webView.setWebViewClient(wvc);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(LVATabUtilities.vidAppTabs.get(tabId).getDescription());
        return view;
    }
}
