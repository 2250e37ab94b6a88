/*
 * SVGA image view that replaces the parent's touch handling with its own. It shrinks to 95% on
 * press, restores full size when the gesture ends, and fires a click itself when the finger lifts
 * inside its bounds. setAnimationEnable turns the scale effect off while clicks keep working.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGAImageView;

public class TouchDownSVGAImageView extends SVGAImageView {

    /**
     * Gates only the press scaling; clicks on lift do not depend on this flag.
     */
    private boolean isAnimationEnable = true;

    public TouchDownSVGAImageView(@NonNull Context context) {
        super(context);
    }

    public TouchDownSVGAImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownSVGAImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void touchScale(float scale) {
        // Unlike the button and layout variants, scaling here also requires isClickable.
        if (isEnabled() && isClickable() && isAnimationEnable && hasOnClickListeners()) {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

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
                // The click is fired here only when the finger is lifted inside the view bounds;
                // CANCEL and OUTSIDE end the gesture without a click, as super.onTouchEvent is never called.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    performClick();
                }
                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the whole gesture in this
        // view. Views behind it never receive it, and the parent's pressed state and long-press
        // handling do not run.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public boolean isAnimationEnable() {
        return isAnimationEnable;
    }

    public void setAnimationEnable(boolean animationEnable) {
        isAnimationEnable = animationEnable;
    }
}
