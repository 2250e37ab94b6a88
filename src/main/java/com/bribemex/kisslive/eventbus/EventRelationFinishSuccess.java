package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：全民王-王或者福神-王缔结成功之后触发更新用户关系
 */
public class EventRelationFinishSuccess {
}
