/*
 * Carries a boxed start flag, which may be null, and a minute count; the constructor sets both.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：刷新挂机任务状态计时
 */
public class EventOnSeatTask {
    public EventOnSeatTask(Boolean start,int minute) {
        this.minute = minute;
        this.start = start;
    }

    public Boolean start;
    public int minute;
}
