/*
 * Final class with no payload; only its type matters, and it cannot be subclassed.
 */
package com.bribemex.kisslive.eventbus;

public final class EventBaishunLoadSuccess {
    /**
     * H5页面加载结束event
     */


    public EventBaishunLoadSuccess() {
        super();
    }
}
