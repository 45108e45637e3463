package com.video.family.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter that holds the item list and optional click, check and long-click
 * listeners for subclasses to fire.
 */
public abstract class BaseListAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    protected List<T> items = new ArrayList<>();

    protected OnItemClickListener<T> itemClickListener;
    protected OnItemCheckListener<T> itemCheckListener;
    protected OnItemLongClickListener<T> itemLongClickListener;
    public void setOnItemClickListener(OnItemClickListener<T> listener){
        this.itemClickListener = listener;
    }
    public void setOnItemCheckListener(OnItemCheckListener<T> listener){
        this.itemCheckListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener){
        this.itemLongClickListener = listener;
    }

    public List<T> getItems(){
        return items;
    }

    public void setItems(List<T> items) {
        setItems(items, true);
    }

    public void setItems(List<T> items, boolean refresh){
        // Keeps the caller's list reference, so later edits to that list are seen here without a
        // notify. A null list is allowed.
        this.items = items;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}
