// Stand-in for MagicIndicator's ScaleCircleNavigator: a row of dots, the current page's dot drawn larger, tapping a dot reports its index.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.indicator.util.ColorBlend;
import app.indicator.util.PageChangeListener;

public class ScaleCircleNavigator extends View implements PageChangeListener {

    private int mMinRadius;
    private int mMaxRadius;
    private int mNormalCircleColor = 0xFF888888;
    private int mSelectedCircleColor = 0xFF000000;
    private int mCircleSpacing;
    private int mCircleCount;
    private float[] mScales = new float[0];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCircleClickListener mCircleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mMinRadius = (int) (3 * density);
        mMaxRadius = (int) (4 * density);
        mCircleSpacing = (int) (8 * density);
    }

    private int maxR() {
        return Math.max(mMinRadius, mMaxRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mCircleCount * maxR() * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing
                + getPaddingLeft() + getPaddingRight();
        int height = maxR() * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float circleX(int i) {
        int total = mCircleCount * maxR() * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        float start = (getWidth() - total) / 2f + maxR();
        return start + i * (maxR() * 2 + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            float scale = i < mScales.length ? mScales[i] : 0f;
            mPaint.setColor(ColorBlend.blendColor(scale, mNormalCircleColor, mSelectedCircleColor));
            canvas.drawCircle(circleX(i), cy, mMinRadius + (mMaxRadius - mMinRadius) * scale, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener == null) {
            return super.onTouchEvent(event);
        }
        // Any release counts as a tap here, even after a drag, while MagicIndicator reports a dot
        // only when the finger moved no more than the touch slop since going down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            int nearest = -1;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < mCircleCount; i++) {
                float d = Math.abs(circleX(i) - x);
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
            if (nearest >= 0) {
                mCircleClickListener.onClick(nearest);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCircleCount == 0) {
            return;
        }
        for (int i = 0; i < mScales.length; i++) {
            mScales[i] = 0f;
        }
        int current = Math.floorMod(position, mCircleCount);
        int next = Math.floorMod(position + 1, mCircleCount);
        mScales[current] = 1f - positionOffset;
        if (next != current) {
            mScales[next] = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (mCircleCount == 0) {
            return;
        }
        for (int i = 0; i < mScales.length; i++) {
            mScales[i] = i == Math.floorMod(position, mCircleCount) ? 1f : 0f;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPrepare() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onRelease() {
    }

    public void setMinRadius(int minRadius) {
        mMinRadius = minRadius;
        invalidate();
    }

    public void setMaxRadius(int maxRadius) {
        mMaxRadius = maxRadius;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        mNormalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        mSelectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        mScales = new float[count];
        if (count > 0) {
            mScales[0] = 1f;
        }
        requestLayout();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
