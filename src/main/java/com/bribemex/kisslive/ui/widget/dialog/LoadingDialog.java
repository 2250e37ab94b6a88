/*
 * Shows a full-screen loading dialog with an animated WebP image, kept as one static instance tied
 * to one context. getInstance reuses that instance for the same context and rebuilds it for a new
 * one. showDialog loads the animation and shows the dialog on the UI thread, and closeDialog
 * dismisses it and clears the image. When the window detaches, release wipes the static fields, so
 * the next getInstance builds a fresh dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.TopLevelKt;

import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.github.penfeizhou.animation.webp.WebPDrawable;

public class LoadingDialog extends AppCompatDialog {
    /**
     * Shared instance, set to null by release() and when getInstance receives a different context.
     */
    private static LoadingDialog dialog;
    /**
     * Later cast to Activity inside try blocks whose exceptions are ignored.
     */
    private static Context mActivity;
    private AppCompatImageView loadingView;

    private LoadingDialog(Context activity) {
        super(activity, R.style.Dialog_Fullscreen);
        mActivity = activity;
        initView();
    }

    public static LoadingDialog getInstance(Context context) {
        // The dialog is bound to the context it was built with, so a different context closes and
        // drops the old instance and builds a new one.
        if (mActivity != context) {
            if (dialog != null) {
                dialog.closeDialog();
            }
            dialog = null;
            mActivity = null;
        }
        // Reached on first use, after a context change, or after release().
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        return dialog;
    }

    private void initView() {
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        loadingView = findViewById(R.id.loadingView);
    }

    /**
     * Fails only for a LifecycleOwner below CREATED (DESTROYED included); any other context
     * passes.
     */
    private boolean isLifecycleSafe() {
        if (mActivity instanceof LifecycleOwner) {
            Lifecycle.State currentState = ((LifecycleOwner) mActivity).getLifecycle().getCurrentState();
            if (currentState == Lifecycle.State.DESTROYED || !currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless showing; clearing the image is posted to the UI thread and runs even
     * when the lifecycle check skips dismissal.
     */
    public void closeDialog() {
        if (this.isShowing()) {
            try {
                if (!AppUtil.checkActivityDestroy(mActivity)) {
                    if (isLifecycleSafe()) {
                        dismiss();
                    }
                    ((Activity) mActivity).runOnUiThread(() -> {
                        if (loadingView!=null){

                            TopLevelKt.clear(loadingView);
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Skips dismissal on a dead lifecycle and prints, rather than throws, errors from the
     * framework.
     */
    @Override
    public void dismiss() {
        try {
            if (isLifecycleSafe()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Clearing FLAG_FULLSCREEN keeps the status bar visible, while the two layout flags
            // let the window extend beyond the screen bounds.
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissal ends here, so each dismissed dialog also resets the shared state.
        release();
    }

    /**
     * closeDialog runs before mActivity is nulled because it reads it; the posted lambdas
     * null-check loadingView since they may run after this.
     */
    public void release() {
        closeDialog();
        dialog = null;
        mActivity = null;

        loadingView = null;
    }


    public void showDialog() {
        // For a destroyed activity, closing replaces showing.
        if (!AppUtil.checkActivityDestroy(mActivity)) {
            if (!this.isShowing()) {
                try {
                    ((Activity) mActivity).runOnUiThread(() -> {
                                if (loadingView != null) {
                                    // Builds a fresh drawable from the asset on every show;
                                    // closeDialog clears it again.
                                    WebPDrawable drawable = new WebPDrawable(new AssetStreamLoader(mActivity, "loading.webp"));
                                    loadingView.setImageDrawable(drawable);
                                }
                                show();
                            }
                    );
                } catch (Exception ignored) {
                }
            }
        } else {
            closeDialog();
        }
    }
}
