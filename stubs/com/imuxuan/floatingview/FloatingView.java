// Stand-in for FloatingView: keeps the one floating view and moves it into the content frame of whichever activity is attached.
package com.imuxuan.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class FloatingView {

    private static volatile FloatingView sInstance;
    /**
     * No code in this stub ever stores a view here, so attach and detach have nothing to move and
     * remove only clears an empty slot; the library's add() creates the floating view and shows
     * it, and this stub has no such method.
     */
    private FloatingMagnetView mView;
    private FrameLayout mContainer;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (sInstance == null) {
            synchronized (FloatingView.class) {
                if (sInstance == null) {
                    sInstance = new FloatingView();
                }
            }
        }
        return sInstance;
    }

    public FloatingView remove() {
        FloatingMagnetView view = mView;
        mView = null;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.onRemove();
        }
        return this;
    }

    public FloatingView attach(Activity activity) {
        FrameLayout container = activity == null ? null
                : (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mContainer = container;
        if (container != null && mView != null && mView.getParent() != container) {
            ViewParent parent = mView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
            container.addView(mView);
        }
        return this;
    }

    public FloatingView detach(Activity activity) {
        FrameLayout container = activity == null ? null
                : (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (container != null && mView != null && mView.getParent() == container) {
            container.removeView(mView);
        }
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }
}
