/*
 * A relative layout that, on each size change, tells an optional listener whether the new height
 * stayed below the old height plus 60 px.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
    private OnResizeListener mListener;
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;


    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (mListener != null) {
            // There is a 60 px tolerance. With an old height of 1000, new heights of 700 and 1050
            // both report true, and 1100 reports false. The listener's boolean result is not read.
            if (h < oldh + 60) {
                mListener.onInputUIChanged(true);
            } else {
                mListener.onInputUIChanged(false);
            }
        }
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    public interface OnResizeListener {
        boolean onInputUIChanged(boolean isExpand);
    }
}
