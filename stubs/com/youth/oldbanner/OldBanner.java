// Stand-in for the old Banner 1.x view: pages its items in a loop through its image loader, plays them on a timer and shows position dots.
package com.youth.oldbanner;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bribemex.kisslive.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OldBanner extends FrameLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImageUrls = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private int mDelayTime = 2000;
    private int mCount;
    private int mCurrentItem;
    private final float mDensity;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (mCount > 1) {
                mCurrentItem = mCurrentItem % (mCount + 1) + 1;
                mViewPager.setCurrentItem(mCurrentItem, mCurrentItem != 1);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public OldBanner(Context context) {
        this(context, null);
    }

    public OldBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OldBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * mDensity);
        addView(mIndicator, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                selectDot(toRealPosition(position));
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrollStateChanged(state);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE && mCount > 1) {
                    if (mCurrentItem == 0) {
                        mViewPager.setCurrentItem(mCount, false);
                    } else if (mCurrentItem == mCount + 1) {
                        mViewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public OldBanner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * A null list empties the banner here, while Banner itself reads the size of the list it is
     * given and so fails on null.
     */
    public OldBanner setImages(List<?> imageUrls) {
        mImageUrls.clear();
        if (imageUrls != null) {
            mImageUrls.addAll(imageUrls);
        }
        mCount = mImageUrls.size();
        return this;
    }

    /**
     * The titles are stored, but nothing in this stub draws them, while Banner shows them under
     * its title styles.
     */
    public OldBanner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    public OldBanner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    /**
     * Rounds the banner's corners to the given radius in pixels.
     */
    public OldBanner setRoundCorner(int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(radius > 0);
        return this;
    }

    /**
     * Leaves the given gap in pixels between neighbouring pages.
     */
    public OldBanner setPageMargin(int margin) {
        mViewPager.setPageMargin(margin);
        return this;
    }

    public OldBanner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public OldBanner setOnBannerItemClickListener(OnBannerListener listener) {
        return setOnBannerListener(listener);
    }

    public OldBanner setImagesUrl(List<String> imageUrls) {
        return setImages(imageUrls);
    }

    public OldBanner setBannerRound(int radius) {
        return setRoundCorner(radius);
    }

    /**
     * Reports page changes with the item index, not the looping pager's position.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public OldBanner start() {
        mHandler.removeCallbacks(mTask);
        buildDots();
        mViewPager.setAdapter(new BannerPagerAdapter());
        mCurrentItem = mCount > 1 ? 1 : 0;
        mViewPager.setCurrentItem(mCurrentItem, false);
        selectDot(0);
        if (mCount > 1) {
            mHandler.postDelayed(mTask, mDelayTime);
        }
        return this;
    }

    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    private int toRealPosition(int position) {
        if (mCount <= 1) {
            return 0;
        }
        int real = (position - 1) % mCount;
        return real < 0 ? real + mCount : real;
    }

    private void buildDots() {
        mIndicator.removeAllViews();
        if (mCount <= 1) {
            return;
        }
        int size = (int) (6 * mDensity);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
    }

    /**
     * Dots are tinted as plain ovals here, opaque white for the current item and translucent white
     * for the rest, where Banner fills them from its own indicator drawables.
     */
    private void selectDot(int index) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((GradientDrawable) mIndicator.getChildAt(i).getBackground())
                    .setColor(i == index ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHandler.removeCallbacks(mTask);
            if (mCount > 1) {
                mHandler.postDelayed(mTask, mDelayTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTask);
        super.onDetachedFromWindow();
    }

    private final class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mCount > 1 ? mCount + 2 : mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = toRealPosition(position);
            View view = mImageLoader != null ? mImageLoader.createImageView(getContext()) : new View(getContext());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImageUrls.get(real), view);
            }
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.OnBannerClick(real);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
