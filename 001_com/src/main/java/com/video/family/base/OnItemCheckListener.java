package com.video.family.base;

import android.view.View;

/**
 * check carries the item's new checked state at position.
 */
public interface OnItemCheckListener<T> {
    void onItemCheck(View view, T item, int position, boolean check);
}
