// Stand-in for MagicIndicator's WrapPagerIndicator: fills a rounded box around the current title and slides it with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

import app.indicator.util.DataPageChangeListener;
import app.indicator.util.PageItemUtils;

public class WrapPagerIndicator extends View implements DataPageChangeListener {

    private int mVerticalPadding;
    private int mHorizontalPadding;
    private int mFillColor;
    private float mRoundRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private List<PositionData> mPositionDataList;

    public WrapPagerIndicator(Context context) {
        super(context);
        mVerticalPadding = (int) (6 * context.getResources().getDisplayMetrics().density);
        mHorizontalPadding = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mFillColor);
        // No setter reaches mRoundRadius here, so it stays zero and corners always take half the
        // box height; the library's indicator offers setRoundRadius for a fixed radius.
        float radius = mRoundRadius > 0 ? mRoundRadius : mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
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
        PositionData current = PageItemUtils.getItemInfo(mPositionDataList, position);
        PositionData next = PageItemUtils.getItemInfo(mPositionDataList, position + 1);
        mRect.left = current.contentLeft - mHorizontalPadding
                + (next.contentLeft - current.contentLeft) * positionOffset;
        mRect.top = current.contentTop - mVerticalPadding;
        mRect.right = current.contentRight + mHorizontalPadding
                + (next.contentRight - current.contentRight) * positionOffset;
        mRect.bottom = current.contentBottom + mVerticalPadding;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getVerticalPadding() {
        return mVerticalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        mVerticalPadding = verticalPadding;
    }

    public int getHorizontalPadding() {
        return mHorizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }
}
