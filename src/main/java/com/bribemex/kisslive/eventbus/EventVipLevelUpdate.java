package com.bribemex.kisslive.eventbus;

/**
 * Description:用户中心重新获取vip 等级信息
 */

public class EventVipLevelUpdate {
}
