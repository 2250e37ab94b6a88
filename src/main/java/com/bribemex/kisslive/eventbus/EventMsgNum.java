/*
 * Immutable pair of a source string and a count, both final and set once in the constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：更新消息数量提示
 */
public class EventMsgNum {

    public final String from;
    public final int num;

    public EventMsgNum(String from, int num) {
        this.from = from;
        this.num = num;
    }


}
