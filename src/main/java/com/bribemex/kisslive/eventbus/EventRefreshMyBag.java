package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：拍照装扮购买成功后，刷新背包
 */
public class EventRefreshMyBag {
}
