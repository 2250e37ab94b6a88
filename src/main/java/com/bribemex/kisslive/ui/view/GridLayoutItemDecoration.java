/*
 * Computes grid item offsets so the outer columns get a fixed edge width and every gap between
 * neighbouring columns is equal. getItemOffsets reads the span count and the item width, and from
 * the display's shorter side it works out the spare horizontal space left by the items. It then
 * splits that space into a left and right inset for each column. If the items leave too little
 * room, it rewrites the item's layout width first. Top insets depend on whether the item is in the
 * first row, and a bottom inset is added only for the last row.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridDividerItemDeco";

    private Context mContext;

    // 分割线绘制尺寸
    private int mItemDistance;
    private int mFirstRowTopMargin;
    private int mOtherRowTopMargin;
    private int mLastRowBottomMargin;
    /**
     * Inset, in pixels, before the first column and after the last column.
     */
    private int mFirstAndLastColumnW;

    /**
     * Refreshed on each getItemOffsets call and read by the width helpers it calls.
     */
    private int mSpanCount = 0;
    /**
     * Cached after the first positive read, so later rotations keep the first measured value.
     */
    private int mScreenW = 0;

    public GridLayoutItemDecoration(Context context, int mFirstAndLastColumnWidth, int mFirstRowTopMargin,
                                    int mLastRowBottomMargin, int mOtherRowTopMargin) {
        this.mContext = context;
        this.mFirstAndLastColumnW = mFirstAndLastColumnWidth;
        this.mFirstRowTopMargin = mFirstRowTopMargin;
        this.mLastRowBottomMargin = mLastRowBottomMargin;
        this.mOtherRowTopMargin = mOtherRowTopMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int offsetTop = 0;
        int offsetLeft = 0;
        int offsetBottom = 0;
        int offsetRight = 0;

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        mSpanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        // Total horizontal space not taken by items; this call may also resize the item, see
        // getMaxDividerWidth.
        int maxDividerWidth = getMaxDividerWidth(view);
        // Each item's share of the spare space; its left and right insets always add up to this.
        int columnItemWidth = maxDividerWidth / mSpanCount;

        // Requires two or more spans, because mSpanCount - 1 is the divisor.
        int horizentalItemDistance = (maxDividerWidth - mFirstAndLastColumnW * 2) / (mSpanCount - 1);
        // Example: spare space 180, 3 spans and edge 15 give a share of 60 and a gap of 75; column
        // 0 gets 15|45, column 1 gets 30|30, column 2 gets 45|15, so both inner gaps are 45 + 30 =
        // 75.
        offsetLeft = position % mSpanCount * (horizentalItemDistance - columnItemWidth) + mFirstAndLastColumnW;
        offsetRight = columnItemWidth - offsetLeft;

        offsetTop = isFirstRow(parent, position, mSpanCount, childCount) ? mFirstRowTopMargin : mOtherRowTopMargin;
        // A negative last-row margin leaves the bottom inset at 0.
        if (isLastRow(parent, position, mSpanCount, childCount) && mLastRowBottomMargin >= 0) {
            offsetBottom = mLastRowBottomMargin;
        }

        outRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    private int getAttachCloumnWidth() {
        int width = 0;
        try {
            // Example: screen 1080, edge 15 and 3 spans give 1050 / 3 - 40 = 310 pixels per item.
            width = (getScreenWidth() - mFirstAndLastColumnW * 2) / mSpanCount - 40;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    private int getMaxDividerWidth(View view) {
        int width = view.getLayoutParams().width;
        int screenWidth = getScreenWidth();
        int horizentalItemDistance = screenWidth - width * mSpanCount;
        // A negative width (match or wrap) or too little spare space replaces the item's width in
        // its layout params, and the spare space is then recomputed from that new width.
        if (width < 0 || horizentalItemDistance <= (mSpanCount - 1) * mFirstAndLastColumnW) {
            view.getLayoutParams().width = getAttachCloumnWidth();
            horizentalItemDistance = screenWidth - view.getLayoutParams().width * mSpanCount;
        }

        return horizentalItemDistance;
    }

    private int getScreenWidth() {
        if (mScreenW > 0) return mScreenW;
        // Takes the shorter display side, so a landscape start still measures against the portrait
        // width.
        if (mContext.getResources().getDisplayMetrics().widthPixels > mContext.getResources().getDisplayMetrics().heightPixels) {
            mScreenW = mContext.getResources().getDisplayMetrics().heightPixels;
        } else {
            mScreenW = mContext.getResources().getDisplayMetrics().widthPixels;
        }

        return mScreenW;
    }

    /**
     * Returns -1 for layout managers other than the two grid types.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }

        return spanCount;
    }

    /**
     * 是否是第一列
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Column tests use the adapter position alone, so they assume every item spans one
            // column.
            if (pos % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos % spanCount == 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * 是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * 是否是第一行
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount,
                               int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Positions 0 through spanCount - 1 form row 1; other layout managers always get
            // false.
            int rowIndex = pos / spanCount + 1;
            if (rowIndex == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowIndex = childCount / spanCount;
            // Row count is rounded up: 7 items in 3 spans make 3 rows, so positions 6 and beyond
            // count as the last row.
            rowIndex = childCount % spanCount == 0 ? rowIndex : rowIndex + 1;
            if (rowIndex == pos / spanCount + 1) {
                return true;
            }
        }

        return false;
    }

    public void setItemDistance(int itemDistance) {
        this.mItemDistance = itemDistance;
    }

    public void setFirstRowTopMargin(int firstRowTopMargin) {
        this.mFirstRowTopMargin = firstRowTopMargin;
    }

    public void setLastRowBottomMargin(int lastRowBottomMargin) {
        this.mLastRowBottomMargin = lastRowBottomMargin;
    }
}
