// Stand-in for MagicIndicator's BezierPagerIndicator: two joined dots under the titles that stretch from page to page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

import app.indicator.util.ColorBlend;
import app.indicator.util.DataPageChangeListener;
import app.indicator.util.PageItemUtils;

public class BezierPagerIndicator extends View implements DataPageChangeListener {

    private float mMaxCircleRadius;
    private float mMinCircleRadius;
    private int[] mColors;
    private float mLeftX;
    private float mRightX;
    private float mLeftRadius;
    private float mRightRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private List<PositionData> mPositionDataList;

    /**
     * Both radii stay zero until their setters run, so nothing shows by default; the library's
     * view sets small dp defaults in its constructor.
     */
    public BezierPagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - mMaxCircleRadius;
        canvas.drawCircle(mLeftX, cy, mLeftRadius, mPaint);
        canvas.drawCircle(mRightX, cy, mRightRadius, mPaint);
        mPath.reset();
        float mid = (mLeftX + mRightX) / 2;
        mPath.moveTo(mRightX, cy);
        mPath.lineTo(mRightX, cy - mRightRadius);
        mPath.quadTo(mid, cy, mLeftX, cy - mLeftRadius);
        mPath.lineTo(mLeftX, cy + mLeftRadius);
        mPath.quadTo(mid, cy, mRightX, cy + mRightRadius);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onItemsChanged(List<PositionData> list) {
        mPositionDataList = list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        if (mColors != null && mColors.length > 0) {
            int from = mColors[Math.abs(position) % mColors.length];
            int to = mColors[Math.abs(position + 1) % mColors.length];
            mPaint.setColor(ColorBlend.blendColor(positionOffset, from, to));
        }
        PositionData current = PageItemUtils.getItemInfo(mPositionDataList, position);
        PositionData next = PageItemUtils.getItemInfo(mPositionDataList, position + 1);
        float startX = current.left + current.width() / 2f;
        float endX = next.left + next.width() / 2f;
        float dx = endX - startX;
        // Linear halves of the offset move the dots here, where the library's view eases them with
        // accelerate and decelerate interpolators.
        mLeftX = startX + dx * Math.min(1f, positionOffset * 2);
        mRightX = startX + dx * Math.max(0f, positionOffset * 2 - 1);
        float span = mMaxCircleRadius - mMinCircleRadius;
        mLeftRadius = mMaxCircleRadius - span * positionOffset;
        mRightRadius = mMinCircleRadius + span * positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setMaxCircleRadius(float maxCircleRadius) {
        mMaxCircleRadius = maxCircleRadius;
    }

    public void setMinCircleRadius(float minCircleRadius) {
        mMinCircleRadius = minCircleRadius;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }
}
