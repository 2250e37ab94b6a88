/*
 * Scales the view to 0.95 on touch down and back to 1.0 on up, cancel or outside touch. Every
 * event still goes on to the ImageView handler, so clicks and long clicks behave as usual.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shrinks slightly while pressed, as press feedback. The effect applies only when
 * the view is enabled and has a click listener.
 */
public class TouchDownImageView extends AppCompatImageView {

    public TouchDownImageView(Context context) {
        super(context);
    }

    public TouchDownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchScale(0.95f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                touchScale(1.0f);
                break;
        }
        // The scale change happens first, then normal touch handling decides the click.
        return super.onTouchEvent(event);
    }

    private void touchScale(float scale) {
        if (isEnabled() && hasOnClickListeners()) {
            // Scaling is about the view's pivot, which is its centre unless set otherwise.
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
