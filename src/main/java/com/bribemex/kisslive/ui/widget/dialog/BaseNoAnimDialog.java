/*
 * Abstract dialog fragment whose window covers the whole screen with its content centred, using a
 * style meant for showing without animation. The layout comes from the Layout annotation or
 * getLayout(). Subclass setup runs in init() after the view exists. onStart dismisses the dialog
 * when the host activity is already destroyed, and view teardown removes any EventBus
 * registration.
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

public abstract class BaseNoAnimDialog extends BaseDialogFragment {
    /**
     * Valid only while the view exists; it is set on creation and nulled on destruction.
     */
    protected View mRootView;

    /**
     * Picks the annotation's layout id unless it is absent or -1, then falls back to getLayout(),
     * whose default is 0.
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
        // Besides the full-screen size set in onStart, this style is what sets the class apart
        // from BaseDialog.
        int i = R.style.BaseNoAnimDialog;
        setStyle(STYLE_NO_FRAME, i);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        WindowManager.LayoutParams lp;
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lp = dialog.getWindow().getAttributes();
        // Gravity matters only if the inflated content is smaller than the full-screen window.
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setAttributes(lp);
        mRootView = layoutInflater.inflate(getAnnotation(), viewGroup);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class resets its dismissed flag.
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if a subclass registered, since unregistering an unknown subscriber is
        // not needed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mRootView = null;
    }

    @Override
    public void onStart() {
        // Exceptions here are swallowed so a failing start never crashes the host.
        try {
            super.onStart();
            boolean checkActivityDestroy = AppUtil.checkActivityDestroy(getContext());
            if (checkActivityDestroy) {
                dismissAllowingStateLoss();
                return;
            }
            Dialog dialog = getDialog();
            if (dialog != null) {
                if (dialog.getWindow() != null) {
                    // Match-parent on both axes makes the window fill the screen, so touching
                    // outside rarely applies.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.setCanceledOnTouchOutside(true);
                }
            }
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
