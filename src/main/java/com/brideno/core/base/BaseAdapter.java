package com.brideno.core.base;

import android.support.v7.widget.RecyclerView;

import com.brideno.core.TabItem;

import java.util.ArrayList;

/**
 * A list of tab items; each row binds the item at its position.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseHolder<TabItem>> {
    protected ArrayList<TabItem> dataSource = new ArrayList<>();

    /**
     * Keeps the given list itself (not a copy) and redraws the rows.
     */
    public void setDataSource(ArrayList<TabItem> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder<TabItem> holder, int position) {
        holder.bind(dataSource.get(position), position);
    }

    public abstract void setPadding(int padding);
}
