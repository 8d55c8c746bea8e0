package com.alvefen.news.ui.helper;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.ui.home.HeaderRecyclerAdapter;
import com.alvefen.news.ui.navigation.MenuAdapter;

/**
 * A list whose rows are grouped under headers that StickyRecyclerHeadersDecoration draws, the
 * current group's header kept at the top.
 */
public interface StickyRecyclerHeadersAdapter {

    /** Rows with the same id share one header. */
    long getHeaderId(int position);

    /**
     * Creates the header for the row at position. The decoration casts the result to
     * HeaderRecyclerAdapter.ImageViewHolder, so the holder must be one.
     */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position);

    /** Binds the header of the row at position (a list's section header). */
    void onBindHeaderViewHolder(HeaderRecyclerAdapter.ImageViewHolder holder, int position);

    /** Binds the header of the row at position (a menu section's header). */
    void onBindHeaderViewHolder(MenuAdapter.ViewHolder holder, int position);
}
