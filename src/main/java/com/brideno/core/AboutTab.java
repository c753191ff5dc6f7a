package com.brideno.core;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.helper.GetPropertiesApp;

/**
 * The About child of a collection: the tab's description, with its web addresses as links.
 */
public class AboutTab extends LVAFragment {
    private String tabId;
    private boolean bottomMargin = true;

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    /**
     * With the margin (the default) the text keeps clear of the tab icons along the bottom.
     */
    public void setBottomMargin(boolean bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_tab, container, false);
        view.setBackgroundColor(GetPropertiesApp.isDark ? Color.BLACK : Color.WHITE);
        if (bottomMargin) {
            view.setPadding(0, 0, 0, LVATabUtilities.dpToPx(56));
        }

        TextView text = (TextView) view.findViewById(R.id.about_tab_text);
        text.setText(LVATabUtilities.vidAppTabs.get(tabId).getDescription());
        text.setTextColor(GetPropertiesApp.getColorText());
        text.setLinkTextColor(GetPropertiesApp.getTextHighlight());
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return view;
    }
}
