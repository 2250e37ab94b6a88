/*
 * Keeps one process-wide floating PK mini view and moves it between screens. add builds the view
 * once and places it in the recorded container if there is one. attach records a container, or an
 * activity's content frame, and moves the view into it; detach takes the view out and forgets that
 * container; remove drops the view. attach with no view only records the container, so add and
 * attach work in either order and the view lands in the last attached container. Calls that
 * forward to the view do nothing while none exists.
 */
package com.bribemex.kisslive.ui.view.mini;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.draggable.library.extension.Utils;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.imuxuan.floatingview.MagnetViewListener;

public class FloatingPkMiniView implements IFloatingView {

    private FrameLayout mContainer;
    private PkMiniView pkMiniView;
    private static volatile FloatingPkMiniView mInstance;

    private FloatingPkMiniView() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create one
     * instance.
     */
    public static FloatingPkMiniView getInstance(){
        if (mInstance == null) {
            synchronized (FloatingPkMiniView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingPkMiniView();
                }
            }
        }
        return mInstance;
    }

    private void addViewToWindow(PkMiniView view) {
        if (mContainer == null) {
            return;
        }
        mContainer.addView(view);
    }

    /**
     * Runs under the instance lock so two add calls cannot build two views. It uses the
     * application context because the view is moved between activities rather than owned by one.
     * The view stays unparented if no container has been attached yet.
     */
    private void ensureMiniPlayer(Context context) {
        synchronized (this) {
            if (this.pkMiniView != null) {
                return;
            }

            this.pkMiniView = new PkMiniView(context.getApplicationContext());
            this.pkMiniView.setLayoutParams(getParams());
            addViewToWindow(this.pkMiniView);
        }

    }

    /**
     * Wraps the view's content and pins it to the top end corner, then pushes it down: on a
     * 1920-pixel-tall screen it sits 960 pixels from the top.
     */
    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        // Only the top margin is set: half of Utils.getScreenHeight(). The other margins keep their defaults.
        params.setMargins(
                params.leftMargin
                , Utils.getScreenHeight() / 2
                , params.rightMargin
                , params.bottomMargin);
        return params;
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    @Override
    public FloatingPkMiniView add() {

        ensureMiniPlayer(AppApplication.mContext);

        return this;
    }

    @Override
    public FloatingPkMiniView remove() {
        // The field is cleared at once, so getView returns null and the next add() builds a new
        // view; the old view is taken out of its container later on the main looper.
        final PkMiniView view;
        synchronized (this) {
            view = pkMiniView;
            pkMiniView = null;
        }
        // The runnable reads mContainer when it runs, not when remove is called, and removes the
        // view only while it is attached to a window.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view == null) {
                return;
            }
            /**
             * 判断是否安全的移除
             */
            if (ViewCompat.isAttachedToWindow(view)) {
                if (mContainer != null) {
                    try {
                        mContainer.removeView(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return FloatingPkMiniView.this;
    }

    @Override
    public PkMiniView getView() {
        return pkMiniView;
    }

    @Override
    public FloatingPkMiniView setData() {
        if (pkMiniView != null) {
            pkMiniView.pkStateChange();
        }
        return this;
    }

    public void showOperationBtn(boolean isHostUid) {
        if (pkMiniView != null) {
            pkMiniView.showOperationBtn(isHostUid);
        }
    }

    @Override
    public FloatingPkMiniView attach(FrameLayout container) {

        if (container != null && pkMiniView != null) {

            // The view is already in this container, so only the record is updated and no remove
            // and re-add takes place.
            if (pkMiniView.getParent() == container) {
                mContainer = container;
                return this;
            }

            /**
             * detach from the previous parent
             */
            ViewParent parent = pkMiniView.getParent();
            try {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(pkMiniView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mContainer = container;

            //attach to new container
            /**
             * 判断是否安全的添加
             */
            if (!ViewCompat.isAttachedToWindow(pkMiniView)) {
                container.addView(pkMiniView);
            }

        } else {
            mContainer = container;
        }
        return this;
    }


    @Override
    public FloatingPkMiniView detach(FrameLayout container) {

        if (pkMiniView != null && container != null) {
            /**
             * 判断是否安全的移除
             */
            if (ViewCompat.isAttachedToWindow(pkMiniView)) {
                try {
                    container.removeView(pkMiniView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The record is cleared only when it matches, so detaching from a container other than the
        // current one leaves the current one in place.
        if (mContainer == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingPkMiniView attach(Activity activity) {
        attach(getActivityRoot(activity));
        return FloatingPkMiniView.this;
    }

    @Override
    public FloatingPkMiniView detach(Activity activity) {
        detach(getActivityRoot(activity));
        return FloatingPkMiniView.this;
    }

    @Override
    public FloatingPkMiniView listener(MagnetViewListener listener) {
        // Applies only to the current view. A view rebuilt by add after remove gets the getParams
        // defaults and no listener, so callers must set them again.
        if (pkMiniView != null) {
            pkMiniView.setMagnetViewListener(listener);
        }
        return FloatingPkMiniView.this;
    }

    @Override
    public FloatingPkMiniView layoutParams(ViewGroup.LayoutParams params) {
        if (pkMiniView != null) {
            pkMiniView.setLayoutParams(params);
        }
        return FloatingPkMiniView.this;
    }

    public BaseActivity getShowingActivity(){
        if (mContainer!=null){
            // Assumes the container was created with a BaseActivity context; any other context
            // makes this cast throw.
            return ((BaseActivity)mContainer.getContext());
        }
        return null;
    }
}
