/*
 * Base for the rows that BaseAdapter fills: each subclass shows its item through bind and exposes
 * its image view.
 */
package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseAdapter list.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);

    public abstract void event();

    public abstract View getImageView();
}
