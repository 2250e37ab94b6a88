/*
 * Counts up from a start time on the elapsedRealtime clock, with a Runnable on a main-looper
 * Handler reporting the elapsed time every interval. pause() stores the elapsed time. resume()
 * moves startTime back by that amount, so the count goes on from where it stopped. The state field
 * makes pause() and resume() act only from the matching state and stops a stray tick.
 */
package com.bribemex.kisslive.util.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts up on the main thread: onTick every interval with the time counted so far. pause()
 * keeps the count, resume() goes on from it, cancel() resets it.
 */
public abstract class CountTimer {

    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long pausedMillis;
    private int state = State.TIMER_NOT_START;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.TIMER_RUNNING) {
                return;
            }
            // Elapsed time is read from the clock, not summed from intervals, so a late tick still
            // reports the true total.
            onTick(SystemClock.elapsedRealtime() - startTime);
            handler.postDelayed(this, interval);
        }
    };

    public CountTimer(long interval) {
        this.interval = interval;
    }

    public synchronized void start() {
        handler.removeCallbacks(tick);
        state = State.TIMER_RUNNING;
        startTime = SystemClock.elapsedRealtime();
        // Unlike CountDownTimer, the first tick comes one interval after start, not at once.
        handler.postDelayed(tick, interval);
    }

    public synchronized void pause() {
        if (state == State.TIMER_RUNNING) {
            state = State.TIMER_PAUSED;
            // Example: paused 7000 ms after start, pausedMillis is 7000; resume() at clock T sets
            // startTime to T - 7000, so the next tick reports 7000 plus one interval.
            pausedMillis = SystemClock.elapsedRealtime() - startTime;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void resume() {
        if (state == State.TIMER_PAUSED) {
            state = State.TIMER_RUNNING;
            startTime = SystemClock.elapsedRealtime() - pausedMillis;
            handler.postDelayed(tick, interval);
        }
    }

    public synchronized void cancel() {
        state = State.TIMER_NOT_START;
        pausedMillis = 0;
        handler.removeCallbacks(tick);
    }

    public void onTick(long millis) {
    }
}
