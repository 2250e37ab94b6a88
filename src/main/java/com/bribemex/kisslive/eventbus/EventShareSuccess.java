/*
 * Holds an int label with id and where strings.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Description:分享成功
 */

public class EventShareSuccess {
    public int label;
    public String id;
    public String where;

    public EventShareSuccess(int label, String id, String where) {
        this.label = label;
        this.id = id;
        this.where = where;
    }

    /**
     * Leaves label at 0 and both strings null; the other constructor sets all three.
     */
    public EventShareSuccess() {

    }
}
