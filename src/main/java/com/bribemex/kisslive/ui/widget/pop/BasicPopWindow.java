/*
 * A PopupWindow subclass whose show methods do nothing when the anchor is null, its context is
 * null, or AppUtil.checkActivityDestroy returns true for that context. A plain drop-down on
 * Android N or later first resizes the popup to the space below the anchor. The showAsTop variants
 * measure the content unconstrained and pass negative offsets to the overridden three-argument
 * showAsDropDown. That method picks START or END by ViewUtil.isRtl, adds BOTTOM, and only then
 * calls the platform.
 */
package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.ViewUtil;

@Deprecated
public class BasicPopWindow extends PopupWindow {

    public BasicPopWindow() {
        super();
    }

    public BasicPopWindow(Context context) {
        super(context);
    }

    public BasicPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasicPopWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BasicPopWindow(View contentView) {
        super(contentView);
    }

    public BasicPopWindow(int width, int height) {
        super(width, height);
    }

    public BasicPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public BasicPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Rect rect = new Rect();
                    anchor.getGlobalVisibleRect(rect);
                    // The height is the space from the anchor's visible bottom to the display
                    // bottom; for example, a 2000 px display and a bottom of 300 give 1700.
                    int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                    setHeight(h);
                }
                super.showAsDropDown(anchor);
            }
        }
    }

    public void showAsDropDownFullScreen(View anchor) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                // Uses the full display height, whatever the anchor's position and on every API
                // level.
                int h = anchor.getResources().getDisplayMetrics().heightPixels;
                setHeight(h);
                super.showAsDropDown(anchor);
            }
        }
    }

    public void showAsTop(View anchor, int offsetY) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // The x offset centres the popup over the anchor: 300 px content on a 100 px
                // anchor gives -100. The y offset, for 200 px content, a 50 px anchor and offsetY
                // 10, is -260.
                showAsDropDown(anchor, -((getContentView().getMeasuredWidth() - anchor.getWidth()) / 2), -(getContentView().getMeasuredHeight() + anchor.getHeight() + offsetY));
            }
        }
    }

    /**
     * 在Top且左对齐
     */
    public void showAsTopLeft(View anchor, int offsetX, int offsetY) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // With 300 px content, a 100 px anchor and offsetX 20, the x offset is -220.
                showAsDropDown(anchor, -(getContentView().getMeasuredWidth() - anchor.getWidth() + offsetX), -(getContentView().getMeasuredHeight() + anchor.getHeight() + offsetY));
            }
        }
    }

    public void showAsTopRight(View anchor, int offsetY) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                // The work is posted so that it runs after the anchor has laid out. The guard is
                // not repeated here, but the three-argument showAsDropDown checks the anchor again
                // when the posted code runs.
                anchor.post(() -> {
                    getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Half the content plus half the anchor: 300 and 100 give an x offset of -200.
                    int offsetX = getContentView().getMeasuredWidth() / 2;
                    offsetX += anchor.getWidth() / 2;
                    showAsDropDown(anchor, -offsetX, -(getContentView().getMeasuredHeight() + anchor.getHeight() + offsetY));
                });
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                // The horizontal gravity follows the layout direction, so the offsets are measured
                // from the anchor's start edge.
                int gravity = 0x00;
                if (ViewUtil.isRtl()) {
                    gravity = gravity | Gravity.END;
                } else {
                    gravity = gravity | Gravity.START;
                }
                gravity = gravity | Gravity.BOTTOM;
                super.showAsDropDown(anchor, xoff, yoff, gravity);
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor != null) {
            if (anchor.getContext() != null && !AppUtil.checkActivityDestroy(anchor.getContext())) {
                // Passes the caller's gravity through unchanged; only the null-anchor and
                // destroyed-context guards are added.
                super.showAsDropDown(anchor, xoff, yoff, gravity);
            }
        }
    }

}
