// Stand-in for FadingEdgeLayout: a FrameLayout whose chosen edges fade its content out to transparent.
package com.bosphere.fadingedgelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FadingEdgeLayout extends FrameLayout {
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int BOTTOM = 2;
    private static final int RIGHT = 3;

    private final boolean[] edges = new boolean[4];
    private final int[] sizes = new int[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are passed only to FrameLayout, so no fade edges or sizes are read from the
     * layout XML, unlike the library, which takes them from its XML attributes; nothing fades
     * until setFadeEdges and setFadeSizes are called.
     */
    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setFadeEdges(boolean top, boolean left, boolean bottom, boolean right) {
        edges[TOP] = top;
        edges[LEFT] = left;
        edges[BOTTOM] = bottom;
        edges[RIGHT] = right;
        invalidate();
    }

    /** Lengths in pixels over which each edge fades. */
    public void setFadeSizes(int top, int left, int bottom, int right) {
        sizes[TOP] = top;
        sizes[LEFT] = left;
        sizes[BOTTOM] = bottom;
        sizes[RIGHT] = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            any |= edges[i] && sizes[i] > 0;
        }
        if (!any || w <= 0 || h <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        if (edges[TOP] && sizes[TOP] > 0) {
            fade(canvas, 0, 0, 0, sizes[TOP], 0, 0, w, sizes[TOP]);
        }
        if (edges[BOTTOM] && sizes[BOTTOM] > 0) {
            fade(canvas, 0, h, 0, h - sizes[BOTTOM], 0, h - sizes[BOTTOM], w, h);
        }
        if (edges[LEFT] && sizes[LEFT] > 0) {
            fade(canvas, 0, 0, sizes[LEFT], 0, 0, 0, sizes[LEFT], h);
        }
        if (edges[RIGHT] && sizes[RIGHT] > 0) {
            fade(canvas, w, 0, w - sizes[RIGHT], 0, w - sizes[RIGHT], 0, w, h);
        }
        canvas.restoreToCount(layer);
    }

    /** Keeps the content under the strip with an alpha running from 0 at (x0,y0) to full at (x1,y1). */
    private void fade(Canvas canvas, float x0, float y0, float x1, float y1, float left, float top, float right, float bottom) {
        paint.setShader(new LinearGradient(x0, y0, x1, y1, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
