/*
 * Groups text, activityId and status strings.
 */
package com.bribemex.kisslive.eventbus;

public class EventSubscriptionWarmUp {

    /**
     * Stores the three arguments as given, with no check for null or empty values.
     */
    public EventSubscriptionWarmUp(String text, String activityId, String status) {
        this.text = text;
        this.activityId = activityId;
        this.status = status;
    }

    public String text;//取消or预约
    public String activityId;
    public String status;//更新预约成功返回值
}
