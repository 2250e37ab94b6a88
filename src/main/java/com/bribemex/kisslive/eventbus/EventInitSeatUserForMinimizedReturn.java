/*
 * Carries no data: a final class whose only member is a no-arg constructor calling super.
 */
package com.bribemex.kisslive.eventbus;

public final class EventInitSeatUserForMinimizedReturn {
    /**
     *
     * 用户从画中画返回语聊房半屏，并且上麦成功时，通知语聊房半屏页面执行 initMineForSeat() 方法
     */
    public EventInitSeatUserForMinimizedReturn() {
        super();
    }
}
