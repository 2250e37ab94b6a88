/*
 * Carries one user id, supplied through its only constructor and stored publicly.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Function: 手动更新关系列表
 */
public class EventMakeFriendsSuccess {
    public String userId;

    public EventMakeFriendsSuccess(String userId) {
        this.userId = userId;
    }
}
