/*
 * Counts down against a fixed end time on the elapsedRealtime clock, using a Runnable on a
 * main-looper Handler. Each tick works out the time left from that end time instead of counting
 * intervals. The state field gates the Runnable, so a tick that still runs after cancel() returns
 * at once.
 */
package com.bribemex.kisslive.util.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick every interval with the time left, then onFinish.
 * start() restarts a running countdown from the full time; cancel() stops it without onFinish.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private int state = State.TIMER_NOT_START;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.TIMER_RUNNING) {
                return;
            }
            // Measuring against the end time means a late tick does not stretch the countdown:
            // with 10000 ms in total, a tick that runs 9700 ms after start gets left = 300.
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                // The state is reset before onFinish, so onFinish may call start() to run the
                // countdown again.
                state = State.TIMER_NOT_START;
                onFinish();
                return;
            }
            onTick(left);
            // The next tick comes after the interval or the time left, whichever is shorter, so
            // the last one lands on the end: with 300 ms left and a 1000 ms interval the next run
            // is in 300 ms, and that run finishes.
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized void start() {
        // Removing a pending tick first means a restart cannot leave two tick chains running.
        handler.removeCallbacks(tick);
        state = State.TIMER_RUNNING;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    public synchronized void cancel() {
        state = State.TIMER_NOT_START;
        handler.removeCallbacks(tick);
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
    }
}
