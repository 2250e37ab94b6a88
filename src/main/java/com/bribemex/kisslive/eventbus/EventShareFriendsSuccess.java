package com.bribemex.kisslive.eventbus;

/**
 * Description:第三方分享成功
 */

public class EventShareFriendsSuccess {
}
