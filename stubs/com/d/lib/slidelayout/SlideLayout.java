// Stand-in for SlideLayout: a row whose second child is a menu revealed by swiping the first child sideways.
package com.d.lib.slidelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlideLayout extends ViewGroup {

    private boolean mEnable = true;
    private boolean mOpen;
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private int mStartOffset;
    private boolean mDragging;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;
    private OnStateChangeListener mListener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int shift = isRtl() ? mOffset : -mOffset;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(shift, 0, shift + width, content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int mw = menu.getMeasuredWidth();
            int left = isRtl() ? shift - mw : shift + width;
            menu.layout(left, 0, left + mw, menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                if (!mOpen && mListener != null && mListener.closeAll(this)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!mDragging) {
                    return true;
                }
                int offset = mStartOffset + (int) (isRtl() ? dx : -dx);
                mOffset = Math.max(0, Math.min(menuWidth(), offset));
                requestLayout();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // a tap: it closes an open row, and clicks a closed one (a list's row click)
                    if (!mOpen) {
                        performClick();
                    }
                    setOpen(false, true);
                    return true;
                }
                // a drag's end settles the row as a cancel does
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setOpen(mOffset > menuWidth() / 2, true);
                return true;
            default:
                return true;
        }
    }

    /** A pager around the row leaves it the swipe while the row can move that way (content or menu still hidden). */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!mEnable || direction == 0) {
            return false;
        }
        boolean reveal = isRtl() ? direction < 0 : direction > 0;
        return reveal ? mOffset < menuWidth() : mOffset > 0;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (!enable) {
            setOpen(false, false);
        }
    }

    public void setOpen(boolean open, boolean withAnim) {
        int target = open ? menuWidth() : 0;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        boolean changed = open != mOpen;
        mOpen = open;
        if (withAnim && target != mOffset) {
            mAnimator = ValueAnimator.ofInt(mOffset, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(a -> {
                mOffset = (Integer) a.getAnimatedValue();
                requestLayout();
            });
            mAnimator.start();
        } else {
            mOffset = target;
            requestLayout();
        }
        if (changed && mListener != null) {
            mListener.onChange(this, open);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public interface OnStateChangeListener {
        void onChange(SlideLayout layout, boolean isOpen);

        boolean closeAll(SlideLayout layout);
    }
}
