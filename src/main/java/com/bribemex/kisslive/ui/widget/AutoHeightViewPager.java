package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.linkdev.rtlviewpager.views.RtlViewPager;

public class AutoHeightViewPager extends RtlViewPager {
    /**
     * Height follows the parent's spec. EXACTLY uses the spec size. AT_MOST caps the child's
     * height, so a 300px child under a 200px limit gives 200. UNSPECIFIED uses the child's height
     * as is. A null view gives 0 unless the mode is EXACTLY.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int h = 0;
            if (view != null) {
                h = view.getMeasuredHeight();

            }
            if (specMode == MeasureSpec.AT_MOST) {
                // result size is the minimum value of the height of a subview and a given size
                // of your View (specSize)
                result = Math.min(h, specSize);
            } else {
                result = h;
            }
        }
        return result;
    }

    public void measeureView(View b) {

        // Create a width measure spec with mode UNSPECIFIED and size 0.
        int desiredWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Create a height measure spec with mode UNSPECIFIED and size 0.
        int desiredHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        b.measure(desiredWidth, desiredHeight);
        int measuredWidth = b.getMeasuredWidth();
        int measuredHeight = b.getMeasuredHeight();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth below returns the pager's own width; only the
        // height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View child = null;

        // Children are not indexed by adapter position, so pick the page laid out at the
        // current scroll offset.
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (((LayoutParams) c.getLayoutParams()).isDecor) continue;
            int d = Math.abs(c.getLeft() - getPaddingLeft() - getScrollX());
            if (d < best) {
                best = d;
                child = c;
            }
        }

        if (child != null) {
            // The child is measured with the pager's specs so its measured height is current
            // before measureHeight reads it.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, child));
    }


    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
