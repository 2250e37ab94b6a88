/*
 * Abstract dialog fragment that fills the screen width along the bottom edge. It resolves its
 * layout from the subclass's Layout annotation, or from getLayout() as a fallback. Subclasses do
 * their setup in init(), which runs once the view exists. The dialog is dismissed at start if its
 * activity is already destroyed, and any EventBus registration is dropped when the view goes away.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.util.AppUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseBottomAnimDialog extends BaseDialogFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid between those
     * callbacks.
     */
    protected View mRootView;

    /**
     * An annotation value of -1 counts as unset; a subclass with neither an annotation nor a
     * getLayout() override gets layout id 0.
     */
    private int getAnnotation() {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            if (layout.value() != -1) {
                return layout.value();
            }
        }
        return getLayout();
    }

    @Deprecated
    protected int getLayout() {
        return 0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // STYLE_NO_FRAME drops the default frame, so the window's look comes from this style.
        int i = R.style.BaseBottomAnimDialog;
        setStyle(STYLE_NO_FRAME, i);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        WindowManager.LayoutParams lp;
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lp = dialog.getWindow().getAttributes();
        // Sets the window to sit at the bottom edge, centred horizontally; the width is set later
        // in onStart.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setAttributes(lp);
        mRootView = layoutInflater.inflate(getAnnotation(), viewGroup);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has reset its dismissed flag, so init() sees a freshly shown
        // dialog.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subclasses may register on EventBus; unregistering here, guarded so unregistered
        // instances are skipped, keeps the bus from holding a destroyed view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mRootView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean checkActivityDestroy = AppUtil.checkActivityDestroy(getContext());
        // Dismisses with state loss allowed because the activity may already have saved its state;
        // the return skips window setup on a dialog that is going away.
        if (checkActivityDestroy) {
            dismissAllowingStateLoss();
            return;
        }
        Dialog dialog = getDialog();
        // Full width and content height, giving the bottom-sheet shape.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected abstract void init();
}
