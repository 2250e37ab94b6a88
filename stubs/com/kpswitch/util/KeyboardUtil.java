// Stand-in for KPSwitch's KeyboardUtil: watches an activity's layout to tell when the soft keyboard shows or hides and how tall it is.
package com.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kpswitch.widget.KPSwitchPanelLinearLayout;

public class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity,
            KPSwitchPanelLinearLayout panel, OnKeyboardShowingListener listener) {
        if (activity == null) {
            return null;
        }
        final View content = activity.findViewById(android.R.id.content);
        final int threshold = (int) (100 * activity.getResources().getDisplayMetrics().density);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShowing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = content.getRootView().getHeight() - visible.bottom;
                boolean showing = keyboardHeight > threshold;
                if (showing && panel != null) {
                    // The height is only handed to the panel here. The library's KeyboardUtil also
                    // saves it in SharedPreferences, so a panel can open at that height before the
                    // keyboard has shown.
                    panel.refreshHeight(keyboardHeight);
                }
                if (showing != mShowing) {
                    mShowing = showing;
                    if (listener != null) {
                        listener.onKeyboardShowing(showing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }
}
