package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：王-王邀请消息被处理，加载外部王缔结头像事件
 */
public class EventRelationExpandSuccess {
}
