/*
 * Places an adapter's tag views in rows, moving a tag to the next row when its width plus margins
 * would pass the content width, and mirroring the rows in RTL. setAdapter hooks one
 * DataSetObserver to the current adapter, so every change or invalidation runs reloadData, which
 * removes all children, builds them anew and binds the tag click listener. onMeasure and onLayout
 * apply the same wrap rule to the children that are not GONE. The layout params overrides give
 * every child MarginLayoutParams, which both passes cast to.
 */
package com.bribemex.kisslive.ui.view.flowlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays tags out left to right, wrapping to a new line when a line is full (right to left in RTL
 * languages). The tags come from a BaseTagAdapter and are rebuilt when its data changes.
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Receives the tapped child view and the adapter position it was built from.
     */
    public interface OnTagClickListener {
        void onItemClick(FlowTagLayout parent, View view, int position);
    }

    private BaseTagAdapter<?, ?> adapter;
    private OnTagClickListener onTagClickListener;
    /**
     * One observer instance is moved from the old adapter to the new one in setAdapter, so only
     * the current adapter can trigger rebuilds.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseTagAdapter<?, ?> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTagAdapter<?, ?> adapter) {
        // Unregistering first stops a replaced adapter from rebuilding this layout; with a null
        // adapter reloadData just leaves the layout empty.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reloadData();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
        // Click listeners are bound to children only while they are built, so the children are
        // rebuilt; a null listener rebuilds them without click handlers.
        reloadData();
    }

    private void reloadData() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is always null, so no old child is reused and each child is a fresh view
            // from the adapter.
            final View child = adapter.getView(i, null, this);
            addView(child);
            if (onTagClickListener != null) {
                child.setOnClickListener(v -> {
                    // The field is read at click time rather than captured, so a tap always
                    // reaches the listener currently set.
                    if (onTagClickListener != null) {
                        onTagClickListener.onItemClick(FlowTagLayout.this, child, position);
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width gives no usable limit, so wrapping is skipped and all tags stay on
        // one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with a 300px content width and tags 120, 120 and 100 wide including margins:
            // 240 + 100 = 340 > 300, so the third tag starts a second row. The lineWidth > 0 test
            // keeps a tag wider than the row alone on its own line instead of leaving an empty
            // row.
            if (!unbounded && lineWidth + childWidth > maxWidth && lineWidth > 0) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row is never closed inside the loop, so its width and height are added here,
        // together with the padding.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same wrap rule as onMeasure, but measured against the width actually given, with
            // no unbounded case.
            if (x + childWidth > maxWidth && x > 0) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // RTL mirrors x inside the content box: with paddingLeft 10, maxWidth 300, x 0,
            // childWidth 120 and leftMargin 5, left = 10 + 300 - 0 - 120 + 5 = 195, so the child's
            // margin box ends at the right edge of the content.
            int left = rtl ? getPaddingLeft() + maxWidth - x - childWidth + lp.leftMargin : getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // A child added with other params fails this check and is converted by
        // generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
