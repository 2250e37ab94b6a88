/*
 * Adds a left and right margin around each RecyclerView item and paints a colored bar under every
 * visible child except the last. One Paint, set up from the constructor color, is used for every
 * bar.
 */
package com.bribemex.kisslive.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.util.ViewUtil;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private float height = 0.5f;
    private int margin = 0;
    private Paint mPaint = new Paint();

    public HorizontalItemDecoration(int color, float height, int margin) {
        this.height = height;
        this.margin = margin;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The margin is kept in dp and converted on each call. outRect.set replaces whatever super
        // wrote, and the top and bottom offsets stay zero.
        int margin = ViewUtil.convertDIP2PX(parent.getContext(), this.margin);
        outRect.set(margin, 0, margin, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves the last visible child without a bar. With zero or one
        // child, nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // The bar spans the child's width and runs down from its bottom edge by height dp, so
            // the default 0.5 becomes half a dp in pixels.
            int barHeight = ViewUtil.convertDIP2PX(parent.getContext(), height);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + barHeight, mPaint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
