package com.brideno.core.video_tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.Feature;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;

/**
 * What a row of a tab list asks of the screen that shows it: the lock state and the click
 * handlers of the row.
 */
public interface CollectionOrVideoListener {

    /**
     * For rows with a round button: targetLayout is where the button goes, label the row's title.
     */
    void setUpTabItem(TabItem tabItem, ViewGroup itemContainer, RelativeLayout targetLayout, TextView label, View symbolLock);

    void setUpTabItem(TabItem tabItem, ViewGroup itemContainer, View lockStatusImageView);

    void onPivotShareCarouselItemClick(Feature feature, RelativeLayout mainRelativeLayout, Tab tab);
}
