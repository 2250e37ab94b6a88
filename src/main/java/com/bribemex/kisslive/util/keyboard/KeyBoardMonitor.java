/*
 * Detects the soft keyboard showing and hiding by watching the height of the window's visible
 * frame. The constructor registers a layout listener on the activity's decor view. That listener
 * stores the first nonzero visible height as a baseline and then removes itself.
 * setKeyBorderListener adds a second layout listener that compares each new visible height with
 * that baseline, reporting a large drop as a show and a large rise as a hide. Both listeners share
 * rootView and rootViewVisibleHeight, and once release has run neither of them does anything.
 */
package com.bribemex.kisslive.util.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyBoardMonitor {
    /**
     * Baseline visible height in pixels. It stays zero until a nonzero frame is seen, and it moves
     * to the new height each time a show or hide is reported.
     */
    int rootViewVisibleHeight;
    private View rootView;

    public KeyBoardMonitor(Activity activity) {
        initVisibleHeight(activity);
    }

    private void initVisibleHeight(Activity activity){
        rootView = activity.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView == null) {
                    return;
                }

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDifference = r.height();
                // A zero height means the frame is not laid out yet, so the listener stays
                // registered and tries again on the next layout pass.
                if (heightDifference != 0) {
                    rootViewVisibleHeight = heightDifference;
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void release() {
        rootView = null;
    }



    //监听键盘升起和收起

    /**
     * @param isRemoveListener 弹起收起 是否把 软键盘监听者 removeOnGlobalLayoutListener（false 输入键盘弹起一次可以进行布局完成多回调）
     */
    public void setKeyBorderListener(final OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener, final boolean isRemoveListener) {

        // Reads rootView directly, so this must be called after construction and before release.
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ignores layout passes until the constructor's listener has stored a baseline.
                if (rootView == null || rootViewVisibleHeight == 0) {
                    return;
                }
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int tmpRootViewVisibleHeight = r.height();

                if (rootViewVisibleHeight == tmpRootViewVisibleHeight) {
                    // 可见区域高度无变化
                    return;
                }
                int DIFF_HEIGHT = 200;
                // A change of 200 pixels or less is ignored and leaves the baseline as it is. For
                // example, a baseline of 1920 and a new height of 1100 is a drop of 820, so
                // keyBoardShow(820) is called and the baseline becomes 1100. Going back to 1920
                // then calls keyBoardHide(820).
                if ((rootViewVisibleHeight - tmpRootViewVisibleHeight) > DIFF_HEIGHT) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - tmpRootViewVisibleHeight);
                        // The listener is removed only after a callback has been delivered. With a
                        // null callback the baseline still updates, but the listener stays
                        // registered.
                        if (isRemoveListener){
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                    //把当前的界面可视高度设置为原始高度
                    rootViewVisibleHeight = tmpRootViewVisibleHeight;
                } else if ((tmpRootViewVisibleHeight - rootViewVisibleHeight) > DIFF_HEIGHT) {
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(tmpRootViewVisibleHeight - rootViewVisibleHeight);
                        if (isRemoveListener) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                    //把当前的界面可视高度设置为原始高度
                    rootViewVisibleHeight = tmpRootViewVisibleHeight;
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

}
