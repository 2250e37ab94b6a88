/*
 * Has an empty body and carries no data besides its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventDismissPKInviteRedPoint {
    /**
     * 点击上麦PK，无论是否是PK状态，都通过event通知房主隐藏邀请PK红点的显示
     */
}
