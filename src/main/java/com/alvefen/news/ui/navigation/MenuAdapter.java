package com.alvefen.news.ui.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The navigation menu's rows.
 */
public class MenuAdapter {

    /** A menu row or a menu section's header. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps only the item view; no child views are looked up.
         */
        public ViewHolder(View view) {
            super(view);
        }
    }
}
