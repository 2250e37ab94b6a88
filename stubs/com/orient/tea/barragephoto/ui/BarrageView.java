// Stand-in for the barrage library's BarrageView: runs queued items across its lines from one side to the other at a set speed and spacing.
package com.orient.tea.barragephoto.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.orient.tea.barragephoto.adapter.BarrageAdapter;
import com.orient.tea.barragephoto.model.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BarrageView extends FrameLayout {

    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_MIDDLE = 2;
    public static final int GRAVITY_BOTTOM = 4;
    public static final int MODEL_COLLISION_DETECTION = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private final Map<Integer, View> mLastOnLine = new HashMap<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    private BarrageAdapter mAdapter;
    private Options mOptions = new Options();
    private int mBarrageDistance;
    private boolean mScheduled;

    private final Runnable mDispatch = this::dispatchNext;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
    }

    public void setOptions(Options options) {
        mOptions = options != null ? options : new Options();
    }

    public void setBarrageDistance(int barrageDistance) {
        mBarrageDistance = barrageDistance;
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(BarrageAdapter adapter) {
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setBarrageView(this);
        }
    }

    /**
     * Called by the adapter when an item is queued.
     */
    public void onDataAdded() {
        if (!mScheduled) {
            mScheduled = true;
            mHandler.post(mDispatch);
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchNext() {
        mScheduled = false;
        if (mAdapter == null || getWidth() == 0) {
            if (mAdapter != null) {
                mScheduled = true;
                mHandler.postDelayed(mDispatch, mOptions.interval);
            }
            return;
        }
        DataSource data = mAdapter.poll();
        if (data == null) {
            return;
        }
        View view = mAdapter.createItemView(data, this);
        view.setClickable(mOptions.click);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int line = pickLine(view.getMeasuredHeight());
        if (line < 0) {
            removeView(view);
            mScheduled = true;
            mHandler.postDelayed(() -> {
                mScheduled = false;
                runItem(data);
            }, mOptions.interval);
            return;
        }
        startItem(view, line, mOptions.repeat);
        mScheduled = true;
        mHandler.postDelayed(mDispatch, mOptions.interval);
    }

    @SuppressWarnings("unchecked")
    private void runItem(DataSource data) {
        mAdapter.add(data);
    }

    private int lineHeight(int itemHeight) {
        return itemHeight + mBarrageDistance;
    }

    private List<Integer> usableLines(int itemHeight) {
        List<Integer> lines = new ArrayList<>();
        int lineHeight = Math.max(1, lineHeight(itemHeight));
        int count = Math.max(1, getHeight() / lineHeight);
        for (int i = 0; i < count; i++) {
            int third = count == 1 ? GRAVITY_TOP : i * 3 / count;
            int flag = third == 0 ? GRAVITY_TOP : third == 1 ? GRAVITY_MIDDLE : GRAVITY_BOTTOM;
            if (count == 1 || (mOptions.gravity & flag) != 0) {
                lines.add(i);
            }
        }
        return lines;
    }

    private int pickLine(int itemHeight) {
        List<Integer> lines = usableLines(itemHeight);
        if (lines.isEmpty()) {
            return -1;
        }
        if (mOptions.model != MODEL_COLLISION_DETECTION) {
            return lines.get(mRandom.nextInt(lines.size()));
        }
        for (int line : lines) {
            View last = mLastOnLine.get(line);
            if (last == null || last.getParent() == null
                    || last.getTranslationX() + last.getMeasuredWidth() + mBarrageDistance < getWidth()) {
                return line;
            }
        }
        return -1;
    }

    private void startItem(final View view, final int line, final int repeatLeft) {
        int itemHeight = view.getMeasuredHeight();
        view.layout(0, 0, view.getMeasuredWidth(), itemHeight);
        view.setTranslationY(line * lineHeight(itemHeight));
        view.setTranslationX(getWidth());
        mLastOnLine.put(line, view);
        int wave = mOptions.speedWave > 0 ? mRandom.nextInt(mOptions.speedWave * 2 + 1) - mOptions.speedWave : 0;
        int speed = Math.max(1, mOptions.speed + wave);
        float distance = getWidth() + view.getMeasuredWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(getWidth(), -view.getMeasuredWidth());
        animator.setDuration((long) (distance * 1000 / speed));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> view.setTranslationX((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimators.remove(animation);
                if (!mCanceled && (repeatLeft > 1 || repeatLeft == -1)) {
                    startItem(view, line, repeatLeft == -1 ? -1 : repeatLeft - 1);
                } else {
                    removeView(view);
                }
            }
        });
        mAnimators.add(animator);
        animator.start();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mScheduled = false;
        for (ValueAnimator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        mAnimators.clear();
        mLastOnLine.clear();
        removeAllViews();
        mAdapter = null;
    }

    public static class Options {
        int gravity = GRAVITY_TOP;
        long interval = 500;
        int speed = 200;
        int speedWave = 20;
        int model = MODEL_COLLISION_DETECTION;
        int repeat = 1;
        boolean click = true;

        public Options setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Options setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Speed in pixels per second, each item varied by up to waveValue either way.
         */
        public Options setSpeed(int speed, int waveValue) {
            this.speed = speed;
            this.speedWave = waveValue;
            return this;
        }

        public Options setModel(int model) {
            this.model = model;
            return this;
        }

        /**
         * How many times each item runs across; -1 repeats it until destroyed.
         */
        public Options setRepeat(int repeat) {
            this.repeat = repeat;
            return this;
        }

        public Options setClick(boolean click) {
            this.click = click;
            return this;
        }
    }
}
