/*
 * Holds the view holder that the home story lists use for both story rows and section headers; the
 * outer class carries only this nested holder.
 */
package com.alvefen.news.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;

/**
 * The home lists' rows.
 */
public class HeaderRecyclerAdapter {

    /**
     * A story row (layout news_item) or a section's header (news_header_item: headerTextView2
     * only); views the layout lacks are null.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View scene;
        public final View topDivider;
        public final TextView headerTextView;
        public final TextView headerTextView2;
        public final View storyListLayout;
        public final View adPlaceHolder;
        public final ImageView storyThumbnail;
        public final View playImage;
        public final TextView storyHeadlineTextView;
        public final TextView postTime;
        public final View listStoryFollowed;
        public final TextView ftlText;
        public final View ftlTouch;

        /**
         * The view passed in decides which fields are set, because each lookup searches its whole
         * tree by id.
         */
        public ImageViewHolder(View view) {
            super(view);
            // Each lookup runs once per holder, so binding reuses the references. Since either
            // layout may be inflated, a binder must null-check a field before use.
            scene = view.findViewById(R.id.scene);
            topDivider = view.findViewById(R.id.top_divider);
            headerTextView = view.findViewById(R.id.header_text);
            headerTextView2 = view.findViewById(R.id.header_text2);
            storyListLayout = view.findViewById(R.id.story_list_layout);
            adPlaceHolder = view.findViewById(R.id.ad_placeholder);
            storyThumbnail = view.findViewById(R.id.story_thumbnail);
            playImage = view.findViewById(R.id.play_image);
            storyHeadlineTextView = view.findViewById(R.id.story_headline);
            postTime = view.findViewById(R.id.post_time);
            listStoryFollowed = view.findViewById(R.id.list_story_followed);
            ftlText = view.findViewById(R.id.ftl_text);
            ftlTouch = view.findViewById(R.id.ftl_touch);
        }
    }
}
