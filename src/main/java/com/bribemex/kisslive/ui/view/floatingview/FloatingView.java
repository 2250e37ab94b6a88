/*
 * Holds the one EnFloatingView bubble and the activity content frame it sits in, both shared
 * across calls. add() creates the view once with the application context and places it in the
 * current container, if there is one. attach and detach move the bubble between the
 * android.R.id.content frames of activities. remove() forgets the view at once and tears it down
 * on the main thread. Creating and clearing the view happen under the instance lock.
 */
package com.bribemex.kisslive.ui.view.floatingview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.util.ViewUtil;

public class FloatingView implements IFloatingView {

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully built instance.
     */
    private static volatile FloatingView mInstance;
    private EnFloatingView mEnFloatingView;

    private FrameLayout mContainer;

    private FloatingView() {
    }


    public static FloatingView getInstance() {
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    @Override
    public FloatingView add() {
        ensureMiniPlayer(AppApplication.mContext);
        return this;
    }

    @Override
    public EnFloatingView getView() {
        return mEnFloatingView;
    }

    @Override
    public FloatingView remove() {
        // Posted to the main thread so it can be called from IM observer callbacks. The field is
        // cleared at once, so the next add() builds a fresh view.
        final EnFloatingView view;
        synchronized (this) {
            view = mEnFloatingView;
            mEnFloatingView = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view == null) {
                return;
            }
            try {
                if (ViewCompat.isAttachedToWindow(view)) {
                    if (mContainer != null) {
                        try {
                            mContainer.removeView(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // destory runs even when the view was not attached, so the observer and the
                // rotation are released. Exceptions in this step are dropped.
                view.destory();
            } catch (Exception e) {
            }
        });
        return this;
    }

    @Override
    public FloatingView attach(Activity activity) {
        attach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView detach(Activity activity) {
        detach(getActivityRoot(activity));
        return this;
    }

    @Override
    public FloatingView attach(FrameLayout layout) {
        // With no view yet, the layout is only remembered, so a later add() places the new view
        // into it.
        if (layout == null || mEnFloatingView == null) {
            mContainer = layout;
            return this;
        }
        if (mEnFloatingView.getParent() == layout) {
            mContainer = layout;
            return this;
        }
        ViewParent parent = mEnFloatingView.getParent();
        try {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mEnFloatingView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContainer = layout;
        // The view is added only when it is not attached to a window after leaving its old parent.
        if (!ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            layout.addView(mEnFloatingView);
        }
        return this;
    }

    public BaseActivity getShowingActivity() {
        if (mContainer != null) {
            // The cast requires the container's context to be a BaseActivity; any other context
            // throws ClassCastException.
            return (BaseActivity) mContainer.getContext();
        }
        return null;
    }

    @Override
    public FloatingView detach(FrameLayout layout) {
        if (mEnFloatingView != null && layout != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
            try {
                layout.removeView(mEnFloatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears the container only when the current one is detached. A late detach from an older
        // activity keeps the frame that a newer activity attached.
        if (mContainer == layout) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public FloatingView setData(String data) {
        if (mEnFloatingView != null) {
            mEnFloatingView.setIconImage(data);
        }
        return this;
    }

    public Boolean returnRoom() {
        // Returns false when there is no bubble. Otherwise returns the result of navToChatRoom,
        // which also removes the bubble.
        return mEnFloatingView != null ? mEnFloatingView.navToChatRoom() : false;
    }

    private void ensureMiniPlayer(Context context) {
        synchronized (this) {
            if (mEnFloatingView != null) {
                return;
            }
            mEnFloatingView = new EnFloatingView(context.getApplicationContext());
            mEnFloatingView.setLayoutParams(getParams(context));
            addViewToWindow(mEnFloatingView);
        }
    }

    private void addViewToWindow(EnFloatingView view) {
        if (mContainer == null) {
            return;
        }
        mContainer.addView(view);
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private FrameLayout.LayoutParams getParams(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.TOP;
        // Top-start gravity with a 90 dp top margin. Dragging then moves the view from there with
        // setX and setY.
        params.setMargins(params.leftMargin,
                ViewUtil.convertDIP2PX(context, 90), params.rightMargin, params.bottomMargin);
        return params;
    }
}
