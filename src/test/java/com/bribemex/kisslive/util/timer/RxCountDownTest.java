/*
 * Checks the countdown on a virtual clock. Computation work runs on the TestScheduler, and
 * main-thread work runs in place on trampoline, so each advanceTimeBy delivers its ticks and its
 * end synchronously on the test thread.
 */
package com.bribemex.kisslive.util.timer;

import static org.junit.Assert.assertEquals;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The SMS-code resend countdown: ticks once per period, ends once, ignores a second start while running. */
public class RxCountDownTest {
    private final TestScheduler clock = new TestScheduler();

    @After
    public void reset() {
        // Clears both scheduler handlers so later tests get real schedulers again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void countsDownOnceAndIgnoresARepeatedStart() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        List<Long> ticks = new ArrayList<>();
        int[] ends = {0};
        RxCountDown countDown = new RxCountDown() {
            @Override public void countdownChange(long countTime) { ticks.add(countTime); }
            @Override public void countdownEnd() { ends[0]++; }
        };
        countDown.startCountDown(0, 3, 0, 1, TimeUnit.SECONDS);
        // A second identical start while the first is running must add nothing; if it did, the
        // list would hold doubled ticks.
        countDown.startCountDown(0, 3, 0, 1, TimeUnit.SECONDS);
        // Five virtual seconds is more than three ticks need, so the countdown has ended.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(List.of(0L, 1L, 2L), ticks);
        assertEquals(1, ends[0]);

        // Starting again after the end works: with 10 and 1 the only tick is 10.
        countDown.startCountDown(10, 1, 0, 1, TimeUnit.SECONDS);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(List.of(0L, 1L, 2L, 10L), ticks);
    }
}
