package com.video.family.base;

import android.view.View;

/**
 * Long-press counterpart of OnItemClickListener, with the same arguments.
 */
public interface OnItemLongClickListener<T> {
    void onItemLongClick(View view, T item, int position);
}
