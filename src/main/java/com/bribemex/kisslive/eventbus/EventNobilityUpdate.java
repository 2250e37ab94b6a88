package com.bribemex.kisslive.eventbus;

/**
 * Function: 贵族等级更新
 */
public class EventNobilityUpdate {
}
