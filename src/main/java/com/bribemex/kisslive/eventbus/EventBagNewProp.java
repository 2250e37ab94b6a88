/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.bribemex.kisslive.eventbus;

public class EventBagNewProp {
    /**
     * 收到赠送礼物消息后，通过此事件通知背包页面更新礼物
     */
}
