/*
 * Holds a list of long times, which is null until assigned.
 */
package com.bribemex.kisslive.model;

import java.util.List;

/**
 * 邀请上麦缓存
 */
public class RoomInviteUserCache {
    public List<Long> times;

}
