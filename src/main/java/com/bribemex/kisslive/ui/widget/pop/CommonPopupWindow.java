/*
 * An abstract wrapper that builds a PopupWindow around an inflated layout. The constructor
 * inflates the layout, calls the subclass's initView, measures the content, creates the window at
 * that measured size, then runs initWindow and onPopupWindowCreated. mInstance is therefore null
 * inside initView but already exists in the two later hooks. LayoutGravity packs horizontal and
 * vertical placement into one bit mask and turns it into x/y offsets from the anchor.
 * showBashOfAnchor adds those offsets to the caller's offsets before showing.
 */
package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;

import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.ViewUtil;

public abstract class CommonPopupWindow {
    protected Context context;
    protected View contentView;
    protected PopupWindow mInstance;
    protected Bundle arguments;

    public CommonPopupWindow(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public CommonPopupWindow(Context context, int layoutId, Bundle arguments) {
        this.context = context;
        // The arguments are stored before initView runs, so the subclass can read them there.
        this.arguments = arguments;
        this.contentView = View.inflate(context, layoutId, null);
        this.initView();
        // With mode UNSPECIFIED the content reports its wanted size. Content changed after this
        // does not resize the window.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.contentView.measure(widthSpec, heightSpec);
        int measuredWidth = this.contentView.getMeasuredWidth();
        int measuredHeight = this.contentView.getMeasuredHeight();
        this.mInstance = new PopupWindow(this.contentView, measuredWidth, measuredHeight);
        this.initWindow();
        this.onPopupWindowCreated();
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void initView();

    protected void onPopupWindowCreated() {
    }

    /**
     * Subclasses that override this lose these defaults unless they call super.
     */
    protected void initWindow() {
        this.mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mInstance.setOutsideTouchable(true);
        this.mInstance.setTouchable(true);
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        this.mInstance.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * Skips the show when the anchor is null or checkActivityDestroy returns true for the stored
     * context, not the anchor's context. Any exception from computing offsets or showing is caught
     * and printed.
     */
    public void showBashOfAnchor(View anchor, LayoutGravity layoutGravity, int xOffset, int yOffset) {
        if (anchor != null) {
            if (!AppUtil.checkActivityDestroy(this.context)) {
                try {
                    int[] offset = layoutGravity.getOffset(anchor, this.mInstance);
                    int gravity = 0x00;
                    if (ViewUtil.isRtl()) {
                        gravity = gravity | Gravity.END;
                    } else {
                        gravity = gravity | Gravity.START;
                    }
                    gravity = gravity | Gravity.TOP;
                    this.mInstance.showAsDropDown(anchor, offset[0] + xOffset, offset[1] + yOffset, gravity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as showBashOfAnchor but always uses START, and has no try/catch, so exceptions reach
     * the caller.
     */
    public void showBashOfAnchorIgnoreRtl(View anchor, LayoutGravity layoutGravity, int xOffset, int yOffset) {
        if (anchor != null) {
            if (!AppUtil.checkActivityDestroy(this.context)) {
                int[] offset = layoutGravity.getOffset(anchor, this.mInstance);
                int gravity = 0x00;
                gravity |= Gravity.START;
                gravity |= Gravity.TOP;
                this.mInstance.showAsDropDown(anchor, offset[0] + xOffset, offset[1] + yOffset, gravity);
            }
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.mInstance.showAtLocation(parent, gravity, x, y);
    }

    public View getContentView() {
        return this.contentView;
    }

    public PopupWindow getPopupWindow() {
        return this.mInstance;
    }

    public CommonPopupWindow setAnimationStyle(int animationStyle) {
        this.mInstance.setAnimationStyle(animationStyle);
        return this;
    }

    /**
     * Bits 1, 4, 16, 64 and 256 are horizontal choices; bits 2, 8, 32, 128 and 512 are vertical
     * ones.
     */
    public static class LayoutGravity {
        private int layoutGravity = 0;
        public static final int ALIGN_LEFT = 1;
        public static final int ALIGN_ABOVE = 2;
        public static final int ALIGN_RIGHT = 4;
        public static final int ALIGN_BOTTOM = 8;
        public static final int TO_LEFT = 16;
        public static final int TO_ABOVE = 32;
        public static final int TO_RIGHT = 64;
        public static final int TO_BOTTOM = 128;
        public static final int CENTER_HORI = 256;
        public static final int CENTER_VERT = 512;

        public LayoutGravity(int gravity) {
            this.layoutGravity = gravity;
        }

        public void setLayoutGravity(int gravity) {
            this.layoutGravity = gravity;
        }

        public void setVertGravity(int vertGravity) {
            // The & binds before the |, so this keeps the horizontal bits (341 = 1+4+16+64+256)
            // and ORs in the argument; the argument itself is not checked.
            this.layoutGravity = vertGravity | this.layoutGravity & 341;
        }

        public void setHoriGravity(int horiGravity) {
            // 682 is the sum 2+8+32+128+512, so this keeps the vertical bits and ORs in the
            // argument.
            this.layoutGravity = horiGravity | this.layoutGravity & 682;
        }

        public int getVertParam() {
            // Steps 2, 8, 32, 128, 512 and returns the lowest vertical bit that is set, so
            // ALIGN_ABOVE|TO_ABOVE yields ALIGN_ABOVE; with none set it returns TO_BOTTOM.
            for (int gravity = ALIGN_ABOVE; gravity <= CENTER_VERT; gravity <<= 2) {
                if (this.isParamFit(gravity)) {
                    return gravity;
                }
            }

            return TO_BOTTOM;
        }

        public int getHoriParam() {
            // Steps 1, 4, 16, 64, 256 and returns the lowest horizontal bit that is set; with none
            // set it returns ALIGN_LEFT.
            for (int gravity = ALIGN_LEFT; gravity <= CENTER_HORI; gravity <<= 2) {
                if (this.isParamFit(gravity)) {
                    return gravity;
                }
            }

            return ALIGN_LEFT;
        }

        public boolean isParamFit(int target) {
            return (target & this.layoutGravity) > 0;
        }

        public int getLayoutGravity() {
            return this.layoutGravity;
        }

        public int[] getOffset(View target, PopupWindow popupWindow) {
            int targetWidth = target.getWidth();
            int targetHeight = target.getHeight();
            int popupWidth = popupWindow.getWidth();
            int popupHeight = popupWindow.getHeight();
            View popContentView = popupWindow.getContentView();
            // A width or height of zero or less, such as WRAP_CONTENT or MATCH_PARENT, falls back
            // to the measured content size.
            if (popupWidth <= 0) {
                popupWidth = popContentView.getMeasuredWidth();
            }

            if (popupHeight <= 0) {
                popupHeight = popContentView.getMeasuredHeight();
            }

            int offsetX = 0;
            int offsetY = 0;
            switch (this.getHoriParam()) {
                case ALIGN_LEFT:
                    offsetX = 0;
                    break;
                case ALIGN_RIGHT:
                    // offsetX is still 0 here, so this amounts to assignment: a 300 px popup on a
                    // 100 px anchor gives -200.
                    offsetX += -popupWidth + targetWidth;
                    break;
                case TO_LEFT:
                    offsetX = -popupWidth;
                    break;
                case TO_RIGHT:
                    offsetX = targetWidth;
                    break;
                case CENTER_HORI:
                    // With the same sizes, the popup is centred at x offset -100.
                    offsetX = (-popupWidth + targetWidth) / 2;
            }

            switch (this.getVertParam()) {
                case ALIGN_ABOVE:
                    offsetY = -targetHeight;
                    break;
                case ALIGN_BOTTOM:
                    offsetY = -popupHeight;
                    break;
                case TO_ABOVE:
                    // A 200 px popup on a 50 px anchor is lifted to -250, so its bottom meets the
                    // anchor's top.
                    offsetY = -popupHeight - targetHeight;
                    break;
                case TO_BOTTOM:
                    offsetY = 0;
                    break;
                case CENTER_VERT:
                    // With the same sizes, the offset is -125.
                    offsetY = (-popupHeight - targetHeight) / 2;
            }

            return new int[]{offsetX, offsetY};
        }
    }
}
