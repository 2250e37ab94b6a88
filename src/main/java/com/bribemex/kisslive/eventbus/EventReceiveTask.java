/*
 * Event value holding an id, a group index and an index within that group, all set by the
 * constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 领取成功刷新Task
 */
public class EventReceiveTask {
    public String id;
    public int groupPosition;
    public int position;

    public EventReceiveTask(String id, int parentPosition, int inPosition) {
        this.id = id;
        this.groupPosition = parentPosition;
        this.position = inPosition;
    }
}
