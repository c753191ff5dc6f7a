package com.brideno.core.video_tab;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.refactor.adapter.VideoSmallThumbnailsAdapter;

/**
 * The downloads list: small thumbnail rows.
 */
public class CollectionOrVideoAdapter extends VideoSmallThumbnailsAdapter {

    public CollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int padding, CollectionOrVideoListener listener) {
        super(inflater, tab, padding, listener);
    }
}
