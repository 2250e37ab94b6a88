package com.bribemex.kisslive.eventbus;

/**
 * 重新加载首页
 */
public class EventTabHomeListRefresh {
}
