/*
 * Marker type whose explicit constructor does nothing and which holds no data.
 */
package com.bribemex.kisslive.eventbus;

//消息，好友个数更新等情况的，在消息tab页刷新界面关系图
public class EventRefreshRelationInfo {

    public EventRefreshRelationInfo() {
    }
}
