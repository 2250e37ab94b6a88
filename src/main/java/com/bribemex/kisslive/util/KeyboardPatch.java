package com.bribemex.kisslive.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bribemex.kisslive.ui.view.ResizeLayout;

/**
 * Watches the window of an activity for the soft keyboard. Each show or hide is reported to the
 * listener; when the listener leaves it (returns false) and padding is on, the content view is
 * padded at the bottom by the keyboard height so the input stays above the keyboard.
 */
public class KeyboardPatch {

    private final Activity activity;
    private final View contentView;
    private final View decorView;
    private ResizeLayout.OnResizeListener listener;
    private boolean padding = true;
    private boolean enabled;
    private boolean keyboardShown;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int screenHeight = decorView.getRootView().getHeight();
            int keyboardHeight = screenHeight - visible.bottom;
            boolean shown = keyboardHeight > screenHeight / 5;
            if (shown == keyboardShown) {
                return;
            }
            keyboardShown = shown;
            boolean handled = listener != null && listener.onInputUIChanged(shown);
            if (!handled && padding && contentView != null) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), shown ? keyboardHeight : 0);
            }
        }
    };

    public KeyboardPatch(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        this.decorView = activity.getWindow().getDecorView();
    }

    public void setOnUIChangedListener(ResizeLayout.OnResizeListener listener) {
        this.listener = listener;
    }

    /** Whether the content view is padded by the keyboard height. */
    public void setPadding(boolean padding) {
        this.padding = padding;
    }

    public void enable() {
        if (!enabled) {
            enabled = true;
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void release() {
        disable();
        listener = null;
    }
}
