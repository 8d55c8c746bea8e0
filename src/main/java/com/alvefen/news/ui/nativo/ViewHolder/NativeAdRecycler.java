package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

/**
 * A sponsored article row (layout nativo_native_article).
 */
public class NativeAdRecycler extends RecyclerListViewHolder {

    /**
     * parent goes to RecyclerListViewHolder, which does not keep it.
     */
    public NativeAdRecycler(View view, ViewGroup parent) {
        super(view, parent);
    }
}
