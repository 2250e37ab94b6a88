/*
 * Button that shrinks to 95% on touch down and returns to full size when the gesture lifts,
 * cancels or lands outside. Every event is then handed to the normal button handling, so clicks
 * work unchanged.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class TouchDownButton extends AppCompatButton {
    public TouchDownButton(@NonNull Context context) {
        super(context);
    }

    public TouchDownButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scale changes only when the button is enabled and has a click listener; otherwise the
     * view keeps its current scale.
     */
    private void touchScale(float scale) {
        if (isEnabled() && hasOnClickListeners()) {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so secondary pointer events match no case and leave the
        // scale as it is.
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

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
