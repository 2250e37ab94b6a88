/*
 * Draws a countdown ring whose arc grows by one step per second until it closes, and can mirror
 * the count into an attached TextView. startCountDown drives a one-second Rx interval that bumps
 * countDown and invalidates the view, and onDraw turns countDown into an arc and a label. Pause,
 * detach and release change mCountDownState, which decides how the next draw behaves and whether
 * startCountDown may run again. The listener hears start, pause and end; the end callback fires
 * from the draw that follows completion.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class CircleProgressView extends View {
    private static final float MAX_DEGREE = 360f;
    private static final int defaultColor = 0xFF864669;
    /**
     * These timing fields are static, so setAudioMaxTime on one instance changes the ring length
     * of every instance.
     */
    private static int CIRCLE_TIME = 15;
    /**
     * Degrees per elapsed second; with the default 15 seconds each tick adds 24 degrees.
     */
    private static float EVERY_DEGREE = MAX_DEGREE / CIRCLE_TIME;
    private static float CIRCLE_STEP = CIRCLE_TIME;
    public static final int STATE_NONE = 0;
    public static final int STATE_START = STATE_NONE + 1;
    public static final int STATE_END = STATE_START + 1;
    public static final int STATE_PAUSE = STATE_END + 1;
    /**
     * Counts up from 0 to CIRCLE_TIME; the arc and the label both come from this value.
     */
    int countDown = 0;
    float mCurDegree = 0;
    private int strokeStepWidth;
    private Paint mPaintSecond;
    private TextView mTvSecond;
    private DisposableObserver<Long> subscribe;
    private OnTimerChangeListener mListener;
    private int audioLength = 0;
    /**
     * Starts true so nothing is reported until onComplete clears it.
     */
    private boolean mEndNotified = true;

    public int mCountDownState = STATE_NONE;

    //用于记录控件的尺寸，避免频繁创建
    private Rect mViewRect = new Rect();

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    private void drawStepCircle(Canvas canvas) {
        // Inset by half the stroke width so the thick stroke stays inside the view bounds instead
        // of being clipped.
        final RectF mRectF = new RectF(strokeStepWidth / 2, strokeStepWidth / 2, mViewRect.width() - strokeStepWidth / 2, mViewRect.height() - strokeStepWidth / 2);
        mPaintSecond.setColor(defaultColor);
        int countDown = this.countDown;
        // getAudioLength therefore returns the count as of the last draw, not the configured
        // maximum.
        this.audioLength = countDown;

        if (mCountDownState == STATE_START) {
            // Sweep starts at -90, which is 12 o'clock; with 15 seconds and countDown 5 the arc
            // spans 5 × 24 = 120 degrees.
            mCurDegree = countDown * EVERY_DEGREE;
            canvas.drawArc(mRectF, -90, mCurDegree, false, mPaintSecond);
            if (null != mTvSecond) {
                mTvSecond.setText(countDown + "s");
            }

        } else if (mCountDownState == STATE_END || mCountDownState == STATE_PAUSE) {
            mCurDegree = countDown * EVERY_DEGREE;
            canvas.drawArc(mRectF, -90, mCurDegree, false, mPaintSecond);
            if (null != mTvSecond) {
                mTvSecond.setText(countDown + "s");
            }

            // onTimerEnd fires on the first draw in STATE_END only; later redraws skip it.
            if (mCountDownState == STATE_END && !mEndNotified) {
                mEndNotified = true;
                if (mListener != null) {
                    mListener.onTimerEnd();
                }
            }

        } else if (mCountDownState == STATE_NONE) {
            canvas.drawArc(mRectF, -90, 0, false, mPaintSecond);
            if (null != mTvSecond) {
                mTvSecond.setText("0s");
            }
        }

    }


    private void init(Context context) {
        strokeStepWidth = ViewUtil.convertDIP2PX(context, 5);


        mPaintSecond = new Paint();
        mPaintSecond.setColor(defaultColor);
        mPaintSecond.setStyle(Paint.Style.STROKE);
        mPaintSecond.setStrokeWidth(strokeStepWidth);
        mPaintSecond.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStepCircle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewRect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * Disposing the observer stops ticks without calling onComplete, so the state stays PAUSE and
     * countDown keeps its value for a later resume.
     */
    public void pauseCountDown() {
        mCountDownState = STATE_PAUSE;
        if (mListener != null) {
            mListener.onTimerPaused(countDown);
        }
        if (subscribe != null) {
            subscribe.dispose();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Moving START to PAUSE lets a later startCountDown pass its state check and resume from
        // the current count.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
            if (mCountDownState == STATE_START) {
                mCountDownState = STATE_PAUSE;
            }
        }
    }

    public void releaseCountDown() {
        mCountDownState = STATE_NONE;
        countDown = 0;
        mCurDegree = 0;
        invalidate();
    }

    /**
     * audioLength must be positive because it divides 360 to get the degrees per second.
     */
    public void setAudioMaxTime(int audioLength) {
        CIRCLE_TIME = audioLength;
        EVERY_DEGREE = MAX_DEGREE / CIRCLE_TIME;
        CIRCLE_STEP = CIRCLE_TIME;
    }

    public void startCountDown() {
        // Runs only when time is left and no countdown is already running, so repeated calls while
        // started do nothing.
        if (countDown < CIRCLE_STEP && mCountDownState != STATE_START) {
            mCountDownState = STATE_START;

            if (null != subscribe && !subscribe.isDisposed()) {
                subscribe.dispose();
            }
            subscribe = new DisposableObserver<Long>() {
                @Override
                public void onNext(Long tick) {
                    // Stops one short of the end so onComplete supplies the final increment
                    // together with the switch to STATE_END.
                    if (countDown < CIRCLE_STEP - 1) {
                        countDown++;
                        invalidate();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // From 0 with 15 seconds, 15 ticks arrive: the first 14 raise countDown to 14,
                    // the 15th is ignored, and this step makes it 15 for a full 360-degree ring.
                    mCountDownState = STATE_END;
                    mEndNotified = false;
                    countDown++;
                    invalidate();
                }
            };
            // Only the remaining seconds are requested; resuming at 5 of 15 takes 10 ticks and
            // still finishes at 15.
            int count = CIRCLE_TIME - countDown;

            Observable.interval(1, 1, TimeUnit.SECONDS)
                    .compose(RxSchedulersHelper.threadOnIOMain())
                    .take(count).subscribe(subscribe);

            if (mListener != null) {
                mListener.onTimerStart();
            }
        }
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setSecondView(TextView mTvSecond) {
        this.mTvSecond = mTvSecond;
    }

    public void setTimerChangeListener(OnTimerChangeListener l) {
        mListener = l;
    }

    public interface OnTimerChangeListener {
        void onTimerStart();
        void onTimerEnd();
        void onTimerPaused(int currentTimer);
    }
}
