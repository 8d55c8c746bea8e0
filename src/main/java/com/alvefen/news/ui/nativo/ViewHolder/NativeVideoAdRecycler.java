/*
 * A distinct holder type for sponsored video rows; it adds no behavior to RecyclerListViewHolder.
 */
package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

/**
 * A sponsored video row (layout nativo_video_layout).
 */
public class NativeVideoAdRecycler extends RecyclerListViewHolder {

    public NativeVideoAdRecycler(View view, ViewGroup parent) {
        super(view, parent);
    }
}
