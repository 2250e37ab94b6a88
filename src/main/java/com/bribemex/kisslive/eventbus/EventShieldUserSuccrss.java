/*
 * Fields start as false and an empty string rather than null, until a caller assigns them.
 */
package com.bribemex.kisslive.eventbus;

//屏蔽用户名单发生变动
public class EventShieldUserSuccrss {

    public boolean isAdd = false;
    public String userId = "";
}
