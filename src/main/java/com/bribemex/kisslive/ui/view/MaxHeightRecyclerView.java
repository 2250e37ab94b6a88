/*
 * A RecyclerView whose height is capped by the mhrvMaxHeight attribute. initialize reads the cap
 * once, and onMeasure replaces the parent's height spec with an AT_MOST spec of that size whenever
 * the cap is positive.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;

public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight;

    /**
     * This constructor skips initialize, so mMaxHeight stays 0 and the height is not capped.
     */
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        mMaxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhrvMaxHeight, mMaxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int mHeightMeasureSpec = heightMeasureSpec;
        // Non-positive values, including match_parent and wrap_content as returned by
        // getLayoutDimension, keep the parent's spec. With a 300 px cap, the list may measure
        // shorter than 300 px but not taller.
        if (mMaxHeight > 0) {
            mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, mHeightMeasureSpec);
    }
}
