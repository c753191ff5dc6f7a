/*
 * Reuses the small thumbnail adapter and adds one step per row. After the parent binds a row, the
 * row's container, round-button layout, title label and lock icon are handed to the listener's
 * five-argument setUpTabItem, which sets up the lock state and clicks for that item.
 */
package com.brideno.core.video_tab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.adapter.VideoSmallThumbnailsAdapter;

/**
 * The downloads list: small thumbnail rows.
 */
public class CollectionOrVideoAdapter extends VideoSmallThumbnailsAdapter {

    public CollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int padding, CollectionOrVideoListener listener) {
        super(inflater, tab, padding, listener);
    }

    /**
     * Its rows carry a round button: the listener's round-button variant sets up the row's clicks.
     */
    @Override
    public void onBindViewHolder(BaseHolder<TabItem> holder, int position) {
        // The parent binds first, so the listener works on a row that is already filled.
        super.onBindViewHolder(holder, position);
        View row = holder.itemView;
        // The views are looked up by id on every bind, so the row layout must contain all three
        // ids.
        listener.setUpTabItem(dataSource.get(position), (ViewGroup) row, (RelativeLayout) row.findViewById(R.id.roundButtonLayout), (TextView) row.findViewById(R.id.labelTextView), row.findViewById(R.id.lockIcon));
    }
}
