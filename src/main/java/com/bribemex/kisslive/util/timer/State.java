/*
 * Integer codes for a timer's three states: not started, running and paused.
 */
package com.bribemex.kisslive.util.timer;

public final class State {
    // 定时器未开始
    public static final int TIMER_NOT_START = 0;
    // 定时器正在运行
    public static final int TIMER_RUNNING = 1;
    // 定时器暂停
    public static final int TIMER_PAUSED = 2;
}
