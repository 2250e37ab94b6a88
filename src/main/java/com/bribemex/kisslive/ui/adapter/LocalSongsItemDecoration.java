/*
 * Adds extra space above the first item and below the last item of a RecyclerView.
 */
package com.bribemex.kisslive.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LocalSongsItemDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int bottom;

    public LocalSongsItemDecoration(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first adapter position gets the top offset; other items keep the default zero
        // offsets.
        if (parent.getChildPosition(view) == 0) {
            outRect.top = top;
        }
        // With a single item, position 0 is also the last, so that item gets both offsets. With 10
        // items, only position 9 gets the bottom offset.
        if (parent.getChildPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = bottom;
        }
    }
}
