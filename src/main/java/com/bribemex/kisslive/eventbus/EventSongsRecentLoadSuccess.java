/*
 * Wraps one int count, num, fixed by the constructor but publicly writable.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Description:最近播放加载成功
 */

public class EventSongsRecentLoadSuccess {

    public int  num;


    public EventSongsRecentLoadSuccess(int num) {
        this.num = num;
    }
}
