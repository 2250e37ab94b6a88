// Stand-in for MagicIndicator's CommonPagerIndicator: draws a drawable under the current title and slides it with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

import app.indicator.util.DataPageChangeListener;
import app.indicator.util.PageItemUtils;

public class CommonPagerIndicator extends View implements DataPageChangeListener {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private Drawable mIndicatorDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private float mLeft;
    private float mRight;
    private List<PositionData> mPositionDataList;

    public CommonPagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndicatorDrawable == null) {
            return;
        }
        int height = mDrawableHeight > 0 ? mDrawableHeight : mIndicatorDrawable.getIntrinsicHeight();
        mIndicatorDrawable.setBounds((int) mLeft, getHeight() - height, (int) mRight, getHeight());
        mIndicatorDrawable.draw(canvas);
    }

    @Override
    public void onItemsChanged(List<PositionData> list) {
        mPositionDataList = list;
    }

    private float left(PositionData d) {
        if (mMode == MODE_WRAP_CONTENT) {
            return d.contentLeft;
        }
        if (mMode == MODE_EXACTLY) {
            return d.left + (d.width() - mDrawableWidth) / 2f;
        }
        return d.left;
    }

    private float right(PositionData d) {
        if (mMode == MODE_WRAP_CONTENT) {
            return d.contentRight;
        }
        if (mMode == MODE_EXACTLY) {
            return d.left + (d.width() + mDrawableWidth) / 2f;
        }
        return d.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        PositionData current = PageItemUtils.getItemInfo(mPositionDataList, position);
        PositionData next = PageItemUtils.getItemInfo(mPositionDataList, position + 1);
        // Edges move linearly with the offset, while the library's indicator runs them through
        // start and end interpolators and adds x and y offsets, which this stub lacks.
        mLeft = left(current) + (left(next) - left(current)) * positionOffset;
        mRight = right(current) + (right(next) - right(current)) * positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        mIndicatorDrawable = indicatorDrawable;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setDrawableWidth(int drawableWidth) {
        mDrawableWidth = drawableWidth;
    }

    public void setDrawableHeight(int drawableHeight) {
        mDrawableHeight = drawableHeight;
    }
}
