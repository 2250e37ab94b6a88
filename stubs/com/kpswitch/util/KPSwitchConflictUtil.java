// Stand-in for KPSwitch's KPSwitchConflictUtil: switches between the soft keyboard and the input panels when their triggers are tapped.
package com.kpswitch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KPSwitchConflictUtil {

    private static boolean sMultiWindowMode;

    private KPSwitchConflictUtil() {
    }

    /**
     * In multi-window mode the keyboard is hidden before a panel opens, whatever its trigger.
     */
    public static void setMultiWindowMode(boolean multiWindowMode) {
        sMultiWindowMode = multiWindowMode;
    }

    public static void attach(final View panelLayout, final View focusView,
            final SwitchClickListener switchClickListener, final SubPanelAndTrigger... subPanelAndTriggers) {
        for (final SubPanelAndTrigger item : subPanelAndTriggers) {
            item.triggerView.setOnClickListener(v -> {
                boolean switchToPanel;
                if (panelLayout.getVisibility() == View.VISIBLE && item.subPanelView.getVisibility() == View.VISIBLE) {
                    showKeyboard(focusView);
                    panelLayout.setVisibility(View.GONE);
                    switchToPanel = false;
                } else {
                    if (sMultiWindowMode || focusView == null || focusView.hasFocus()) {
                        hideKeyboard(focusView != null ? focusView : panelLayout);
                    }
                    for (SubPanelAndTrigger other : subPanelAndTriggers) {
                        if (other.subPanelView != item.subPanelView) {
                            other.subPanelView.setVisibility(View.GONE);
                        }
                    }
                    item.subPanelView.setVisibility(View.VISIBLE);
                    panelLayout.setVisibility(View.VISIBLE);
                    switchToPanel = true;
                }
                if (switchClickListener != null) {
                    switchClickListener.onClickSwitch(v, switchToPanel);
                }
            });
        }
        if (focusView != null) {
            focusView.setOnTouchListener((v, event) -> {
                if (event.getAction() == android.view.MotionEvent.ACTION_UP
                        && panelLayout.getVisibility() == View.VISIBLE) {
                    panelLayout.setVisibility(View.GONE);
                    showKeyboard(focusView);
                }
                return false;
            });
        }
    }

    public static void hidePanelAndKeyboard(View panelLayout) {
        if (panelLayout == null) {
            return;
        }
        View focus = panelLayout.getRootView().findFocus();
        hideKeyboard(focus != null ? focus : panelLayout);
        if (focus != null) {
            focus.clearFocus();
        }
        panelLayout.setVisibility(View.GONE);
    }

    private static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface SwitchClickListener {
        void onClickSwitch(View v, boolean switchToPanel);
    }

    public static class SubPanelAndTrigger {
        final View subPanelView;
        final View triggerView;

        public SubPanelAndTrigger(View subPanelView, View triggerView) {
            this.subPanelView = subPanelView;
            this.triggerView = triggerView;
        }
    }
}
