package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A sponsored row of a list: the view the ad service fills, inside the list (parent).
 */
public class RecyclerListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only view becomes the holder's item view; parent is accepted but not stored.
     */
    public RecyclerListViewHolder(View view, ViewGroup parent) {
        super(view);
    }
}
