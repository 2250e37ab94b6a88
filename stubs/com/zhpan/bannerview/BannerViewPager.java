// Stand-in for BannerViewPager: pages its items through a BaseBannerAdapter in a ViewPager2, with side reveal, page margin, scaled side pages and optional auto play.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout implements LifecycleEventObserver {

    private static final int PAGE_STYLE_MULTI_PAGE_SCALE = 8;
    /**
     * The delay is fixed here at 3000 ms, which is also BannerViewPager's default, while the
     * library lets it be changed with setInterval.
     */
    private static final int INTERVAL = 3000;

    private final ViewPager2 mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> mAdapter;
    private OnPageClickListener mPageClickListener;
    private boolean mAutoPlay = true;
    private boolean mCanLoop = true;
    private int mPageMargin;
    private int mPageStyle;

    /**
     * This task keeps running while the user drags, since this stub does not pause on touch as
     * BannerViewPager does; it stops only on a lifecycle pause or destroy, or when looping is off
     * and the last page is reached.
     */
    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter != null ? mAdapter.getItemCount() : 0;
            if (mAutoPlay && count > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // BannerViewPager's looping adapter reports a very large count so that paging
                // wraps smoothly, but this stub jumps back to page 0 without animation.
                if (next >= count) {
                    if (!mCanLoop) {
                        return;
                    }
                    next = 0;
                }
                mViewPager.setCurrentItem(next, next != 0);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the ViewPager2 is added here, while BannerViewPager also shows a page indicator by
     * default.
     */
    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T> setPageStyle(int pageStyle) {
        mPageStyle = pageStyle;
        return this;
    }

    /**
     * Shows this many pixels of the previous and next pages at the left and right edges.
     */
    public BannerViewPager<T> setRevealWidth(int leftRevealWidth, int rightRevealWidth) {
        RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
        recyclerView.setPadding(leftRevealWidth + mPageMargin, 0, rightRevealWidth + mPageMargin, 0);
        recyclerView.setClipToPadding(false);
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.mPageClickListener = mPageClickListener;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        mPageClickListener = listener;
        if (mAdapter != null) {
            mAdapter.mPageClickListener = listener;
        }
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        mViewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    public void create(List<T> data) {
        if (mAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        mAdapter.mList.clear();
        if (data != null) {
            mAdapter.mList.addAll(data);
        }
        CompositePageTransformer transformer = new CompositePageTransformer();
        if (mPageMargin > 0) {
            transformer.addTransformer(new MarginPageTransformer(mPageMargin));
        }
        if (mPageStyle == PAGE_STYLE_MULTI_PAGE_SCALE) {
            transformer.addTransformer((page, position) -> {
                float scale = 0.85f + (1 - Math.min(1f, Math.abs(position))) * 0.15f;
                page.setScaleY(scale);
            });
        }
        mViewPager.setPageTransformer(transformer);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        startLoop();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    private void startLoop() {
        mHandler.removeCallbacks(mLoopTask);
        if (mAutoPlay) {
            mHandler.postDelayed(mLoopTask, INTERVAL);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            mHandler.removeCallbacks(mLoopTask);
        }
    }

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }
}
