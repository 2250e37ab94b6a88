// Stand-in for SmartRefreshLayout 1.x: shows its content, lets it be pulled down to refresh and up to load more, and calls the listeners.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 250;

    private View mHeaderView;
    private RefreshHeader mRefreshHeader;
    private View mContentView;
    private View mFooterView;
    private RefreshFooter mRefreshFooter;

    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mNoMoreData;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    private final RefreshKernel mKernel = () -> SmartRefreshLayout.this;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::checkAutoLoadMore;

    /** The footer that layouts declaring none get from now on. */
    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeaderView == null) {
                mHeaderView = child;
                mRefreshHeader = (RefreshHeader) child;
            } else if (mContentView == null) {
                mContentView = child;
            } else if (mFooterView == null) {
                mFooterView = child;
                mRefreshFooter = child instanceof RefreshFooter ? (RefreshFooter) child : null;
            }
        }
        ensureIndicators();
    }

    private void ensureIndicators() {
        if (mHeaderView == null) {
            // With no header declared, the layout shows a plain ProgressBar here. That view is not
            // a RefreshHeader, so it gets none of the header callbacks. The library instead falls
            // back to its own BezierRadarHeader unless a default header creator is set.
            mHeaderView = new ProgressBar(getContext());
            addView(mHeaderView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooterView == null && sFooterCreator != null) {
            mRefreshFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            mFooterView = mRefreshFooter.getView();
            mRefreshFooter.setNoMoreData(mNoMoreData);
            addView(mFooterView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooterView == null) {
            // Without a footer creator, the fallback here is a plain ProgressBar that gets no
            // state calls. The library instead builds its BallPulseFooter.
            mFooterView = new ProgressBar(getContext());
            addView(mFooterView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeaderView == null || mFooterView == null) {
            if (mContentView == null && getChildCount() > 0) {
                mContentView = getChildAt(0);
            }
            ensureIndicators();
        }
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
            mContentView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
            contentHeight = mContentView.getMeasuredHeight();
        }
        for (View v : new View[]{mHeaderView, mFooterView}) {
            if (v != null) {
                v.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
        if (mRefreshHeader != null && mHeaderView != null) {
            // The header is told a max drag height of twice its height. The library's default
            // header max drag rate is 2.5.
            mRefreshHeader.onInitialized(mKernel, mHeaderView.getMeasuredHeight(), mHeaderView.getMeasuredHeight() * 2);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int contentBottom = top;
        if (mContentView != null) {
            mContentView.layout(left, top + mSpinner, left + mContentView.getMeasuredWidth(),
                    top + mSpinner + mContentView.getMeasuredHeight());
            contentBottom = top + mContentView.getMeasuredHeight();
        }
        if (mHeaderView != null) {
            int h = mHeaderView.getMeasuredHeight();
            int w = mHeaderView.getMeasuredWidth();
            int hl = left + (width - w) / 2;
            SpinnerStyle style = mRefreshHeader != null ? mRefreshHeader.getSpinnerStyle() : SpinnerStyle.Translate;
            int ht = style == SpinnerStyle.FixedBehind || style == SpinnerStyle.FixedFront
                    ? top : top + mSpinner - h;
            mHeaderView.layout(hl, ht, hl + w, ht + h);
            mHeaderView.setVisibility(mSpinner > 0 ? VISIBLE : INVISIBLE);
            if (style == SpinnerStyle.FixedFront) {
                mHeaderView.bringToFront();
            }
        }
        if (mFooterView != null) {
            int h = mFooterView.getMeasuredHeight();
            int w = mFooterView.getMeasuredWidth();
            int fl = left + (width - w) / 2;
            int ft = contentBottom + mSpinner;
            mFooterView.layout(fl, ft, fl + w, ft + h);
            mFooterView.setVisibility(mSpinner < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    private int headerHeight() {
        return mHeaderView != null && mHeaderView.getMeasuredHeight() > 0 ? mHeaderView.getMeasuredHeight() : 1;
    }

    private int footerHeight() {
        return mFooterView != null && mFooterView.getMeasuredHeight() > 0 ? mFooterView.getMeasuredHeight() : 1;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContentView == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != RefreshState.None) {
                    break;
                }
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mEnableRefresh && !mContentView.canScrollVertically(-1)) {
                    mDragging = true;
                    mDragStartY = mDownY + mTouchSlop;
                } else if (dy < -mTouchSlop && canLoadMore() && !mContentView.canScrollVertically(1)) {
                    mDragging = true;
                    mDragStartY = mDownY - mTouchSlop;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev); // a drag where no child takes the touch (a hidden or empty list) pulls too
        }
        if (!mDragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mState == RefreshState.None && isEnabled();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // The pull here is linear and unbounded: half the finger travel, however far. The
                // library damps the offset past the header height, so it eases toward the max drag
                // height.
                int offset = (int) ((ev.getY() - mDragStartY) * DRAG_RATE);
                if (offset > 0 && mEnableRefresh) {
                    moveSpinner(offset, true);
                    setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (offset < 0 && canLoadMore()) {
                    moveSpinner(offset, true);
                    setState(-offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                } else {
                    moveSpinner(0, true);
                    setState(RefreshState.None);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefresh(true);
                } else if (mState == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else {
                    animateSpinner(0, () -> setState(RefreshState.None));
                }
                return true;
            default:
                return true;
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
    }

    private void updateNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        if (mRefreshHeader != null && spinner >= 0) {
            int h = headerHeight();
            mRefreshHeader.onMoving(dragging, spinner / (float) h, spinner, h, h * 2);
        }
        requestLayout();
    }

    private void animateSpinner(int target, Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    private void startRefresh(boolean notify) {
        setState(RefreshState.Refreshing);
        updateNoMoreData(false);
        int h = headerHeight();
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, h, h * 2);
        }
        animateSpinner(h, null);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, h, h * 2);
        }
        if (notify && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight(), null);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void checkAutoLoadMore() {
        if (mEnableAutoLoadMore && mState == RefreshState.None && canLoadMore() && mContentView != null
                && mContentView.isShown() && mContentView.canScrollVertically(-1)
                && !mContentView.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        updateNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(true);
    }

    @Override
    public boolean autoRefreshAnimationOnly() {
        return autoRefresh(false);
    }

    private boolean autoRefresh(boolean notify) {
        if (mState != RefreshState.None || !mEnableRefresh) {
            return false;
        }
        mState = RefreshState.PullDownToRefresh;
        post(() -> {
            mState = RefreshState.None;
            startRefresh(notify);
        });
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mState != RefreshState.None || !canLoadMore()) {
            return false;
        }
        startLoadMore();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing || mState == RefreshState.PullDownToRefresh) {
            int delay = mRefreshHeader != null ? mRefreshHeader.onFinish(this, true) : 0;
            setState(RefreshState.RefreshFinish);
            postDelayed(() -> animateSpinner(0, () -> setState(RefreshState.None)), Math.max(0, delay));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            // The layout closes at once here. The library first calls the footer's onFinish and
            // waits the delay that call returns before rebounding.
            setState(RefreshState.LoadFinish);
            animateSpinner(0, () -> setState(RefreshState.None));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        updateNoMoreData(true);
        return this;
    }

    @Override
    public RefreshLayout closeHeaderOrFooter() {
        if (mState == RefreshState.Refreshing) {
            finishRefresh();
        } else if (mState == RefreshState.Loading) {
            finishLoadMore();
        } else if (mSpinner != 0) {
            animateSpinner(0, () -> setState(RefreshState.None));
        }
        return this;
    }
}
