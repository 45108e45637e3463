package com.video.family.base;

import android.view.View;

/**
 * Receives the clicked item with its view and adapter position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
