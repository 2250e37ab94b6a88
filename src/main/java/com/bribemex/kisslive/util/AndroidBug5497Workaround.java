/*
 * Resizes a given view so its height follows the bottom of the window's visible frame, such as
 * when the soft keyboard shrinks it. The constructor attaches a global layout listener, and each
 * layout pass recomputes the usable height. Only when that height changes is it written into the
 * view's layout params and a new layout requested.
 */
package com.bribemex.kisslive.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 布局变化时把视图高度调整为窗口可见区域的底部位置
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;

    private int usableHeightPrevious;

    private ViewGroup.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(View rootView) {

        if(rootView == null)
        return ;

        try {
            mChildOfContent = rootView;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = mChildOfContent.getLayoutParams();
        } catch (Exception e) {

        }

    }

    /**
     * @param rootView 需要调整高度的视图
     */
    public static void assistActivity(View rootView) {
        new AndroidBug5497Workaround(rootView);
    }

    private void possiblyResizeChildOfContent() {
        try {

            int usableHeightNow = computeUsableHeight();
            // Comparing with the last value stops the layout triggered by requestLayout from
            // resizing again on every pass.
            if (usableHeightNow != usableHeightPrevious) {
                frameLayoutParams.height = usableHeightNow;
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        } catch (Exception e) {

        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Uses the frame's bottom edge rather than its height, so any area above the frame's top
        // is included.
        return (r.bottom);
    }

}
