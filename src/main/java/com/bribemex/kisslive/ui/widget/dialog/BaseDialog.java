/*
 * Abstract centred dialog fragment that sizes its window to its content. The layout id comes from
 * the subclass's Layout annotation, or getLayout() when that is absent or -1. init() runs once the
 * view is created. In onStart a destroyed host activity causes an immediate dismiss, and the view
 * teardown drops any EventBus registration.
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

public abstract class BaseDialog extends BaseDialogFragment {
    /**
     * Holds the inflated root only between onCreateView and onDestroyView.
     */
    protected View mRootView;

    private int getAnnotation() {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            // A value of -1 is treated as no annotation, and the lookup then falls back to
            // getLayout().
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
        // The frameless style means the window's appearance comes from this theme.
        int i = R.style.BaseDialog;
        setStyle(STYLE_NO_FRAME, i);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        WindowManager.LayoutParams lp;
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lp = dialog.getWindow().getAttributes();
        // Centred on both axes, unlike the bottom-anchored variants.
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setAttributes(lp);
        mRootView = layoutInflater.inflate(getAnnotation(), viewGroup);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass setup runs only after the base fragment's view handling has finished.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing the root lets a destroyed view be collected while the fragment instance lives
        // on.
        mRootView = null;
    }

    @Override
    public void onStart() {
        // There are no null checks on the dialog or window here; the surrounding catch absorbs any
        // failure, which then skips the sizing and outside-touch lines.
        try {
            super.onStart();
            boolean checkActivityDestroy = AppUtil.checkActivityDestroy(getContext());
            if (checkActivityDestroy) {
                dismissAllowingStateLoss();
                return;
            }
            Dialog dialog = getDialog();
            // Wrap-content in both directions makes the dialog only as large as its inflated
            // layout.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected abstract void init();
}
