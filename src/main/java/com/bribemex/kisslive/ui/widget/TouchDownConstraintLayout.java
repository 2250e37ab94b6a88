/*
 * ConstraintLayout that shrinks to 95% on touch down and restores full size on lift, cancel or
 * outside touch, but only while enabled with a click listener. Each event then goes on to the
 * standard handling.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TouchDownConstraintLayout extends ConstraintLayout {
    public TouchDownConstraintLayout(Context context) {
        super(context);
    }

    public TouchDownConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void touchScale(float scale) {
        if (isEnabled() && hasOnClickListeners()) {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    /**
     * A ViewGroup reaches its own onTouchEvent only when no child consumes the touch. So pressing
     * a clickable child leaves this layout's scale unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchScale(0.95f);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchScale(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
