/*
 * Declares no fields, so an instance signals only through its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventDiamondUpdate {
    /**
     *         钻石有变化的时候，所有有余额展示的页面都需要显示最新的接口余额数据
     */
}
