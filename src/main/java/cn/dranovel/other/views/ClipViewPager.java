/*
 * ViewPager that turns a short tap on another visible page into a switch to that page. On each
 * down event it stores the touch point. On the matching up event it treats a move of at most
 * DISTANCE on both axes as a tap, hit-tests the children by their on-screen rectangles, and calls
 * setCurrentItem if the tapped child's tag names another page. Every event is still passed on to
 * the normal ViewPager dispatch.
 */
package cn.dranovel.other.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ClipViewPager extends ViewPager {

    /**
     * Tap threshold in pixels: down (100, 200) and up (110, 205) differ by 10 and 5, so that is a
     * tap; a difference of 16 on either axis counts as a drag.
     */
    private static final float DISTANCE = 15;

    private float downX;
    private float downY;

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the first child whose screen rectangle strictly contains the raw touch point, or
     * null. Every child's tag must be an Integer holding its page position, or the cast throws.
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        int count = getChildCount();
        final float scale = 0.5f;       // 边沿透出部分大小
        int currPosition = getCurrentItem();
        int childLeft = 0;
        int childTop = 0;
        int childRight = 0;
        int childBottom = 0;
        View childView = null;
        int[] location = new int[2];
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            int position = (int) childView.getTag();
            childView.getLocationOnScreen(location);
            childLeft = location[0];
            childTop = location[1];
            childRight = childLeft + childView.getWidth();
            childBottom = location[1] + childView.getHeight();
            if (position < currPosition) {
                childRight -= scale * childView.getWidth() * 0  +  scale * childView.getWidth() * Math.abs( - 0) ;
                childLeft -= scale * childView.getWidth() * 0  +  scale * childView.getWidth() * Math.abs( - 0) ;

            } else if (position == currPosition) {
                childLeft += Math.abs( - 0) * childView.getWidth();
            } else if (position > currPosition) {
                childRight -= scale * childView.getWidth() * Math.abs( - 0) ;
                childLeft -= scale * childView.getWidth() * Math.abs( - 0) ;
            }

            // Raw coordinates are used because they share the screen space that
            // getLocationOnScreen fills in.
            float downX = ev.getRawX();
            float downY = ev.getRawY();

            if (downX > childLeft && downX < childRight && downY > childTop && downY < childBottom) {
                return childView;
            } else {
                continue;
            }

        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float upX = ev.getX();
            float upY = ev.getY();
            if (Math.abs(upX - downX) > DISTANCE || Math.abs(upY - downY) > DISTANCE) {
                return super.dispatchTouchEvent(ev);
            } else {
                View childView = viewOfClickOnScreen(ev);
                if (childView != null) {
                    int position = (int) childView.getTag();
                    if (getCurrentItem() != position) {
                        setCurrentItem(position);
                        return super.dispatchTouchEvent(ev);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
