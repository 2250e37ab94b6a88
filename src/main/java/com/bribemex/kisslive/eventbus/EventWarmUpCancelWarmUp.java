/*
 * Carries the single activityId string passed to its constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventWarmUpCancelWarmUp {

    public EventWarmUpCancelWarmUp(String activityId) {
        this.activityId = activityId;
    }

    public String activityId;//取消WarnUp得activityId
}
