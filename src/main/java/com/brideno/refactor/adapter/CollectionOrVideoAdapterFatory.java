package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;

/**
 * Picks the row adapter for a tab's template: small thumbnails for "Videos (Small Thumbnails)",
 * large thumbnails with a transparent label for every other template.
 */
public class CollectionOrVideoAdapterFatory {

    public static BaseAdapter getAdapter(LayoutInflater inflater, Tab tab, int size, CollectionOrVideoListener listener) {
        if (tab.getTemplateName().equals("Videos (Small Thumbnails)")) {
            return new VideoSmallThumbnailsAdapter(inflater, tab, size, listener);
        }
        return new VideoLargeThumbnailTransparentLabelAdapter(inflater, tab, size, listener);
    }
}
