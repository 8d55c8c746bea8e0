/*
 * Reserves space above each group's first row equal to its header's height. Over the list it draws
 * the header of the top visible row's group, shifted up when the next group's header reaches it.
 * Header views come from a cache keyed by header id; each is created, bound, measured and laid out
 * on first use and never rebound afterwards.
 */
package com.alvefen.news.ui.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.ui.home.HeaderRecyclerAdapter;

/**
 * Draws the headers of a StickyRecyclerHeadersAdapter's list: room above each group's first row,
 * and the header of the top row's group drawn over the list's top (pushed up by the next group's).
 * A header view is made and bound once per header id, for the first row that needs it.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headers.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent, position);
            // The adapter's header holder must be a HeaderRecyclerAdapter.ImageViewHolder; the
            // cast fails for any other type.
            adapter.onBindHeaderViewHolder((HeaderRecyclerAdapter.ImageViewHolder) holder, position);
            header = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            // Width is fixed to the list's inner width, and height follows the header's layout
            // params with the parent's height as an unbounded hint. Laying out at 0,0 lets
            // onDrawOver place the header by translating the canvas.
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                            0, header.getLayoutParams().height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, header);
        }
        return header;
    }

    /**
     * Example: ids 5, 5, 7 make positions 0 and 2 group starts.
     */
    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View header = getHeaderView(parent, position);
        int top = parent.getPaddingTop();
        // Only the first visible group start matters. Example: padding 0, a 40 header, and the
        // next group's row at top 60 with a 40 header give nextHeaderTop 20, so top becomes -20
        // and the current header slides half out of view.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && startsGroup(childPosition)) {
                int nextHeaderTop = child.getTop() - getHeaderView(parent, childPosition).getHeight();
                top = Math.min(top, nextHeaderTop - header.getHeight());
                break;
            }
        }
        // save and restore keep the translation from reaching later drawing.
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
