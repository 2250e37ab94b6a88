package com.bribemex.kisslive.eventbus;

/**
 * Function: 随机加入房间
 */
public class EventJoinRandomRoom {
}
