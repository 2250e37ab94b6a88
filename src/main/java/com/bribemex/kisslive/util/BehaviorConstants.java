/*
 * Holds fixed Chinese labels for chat-room pages and endpoints and for events named with the nim
 * prefix, as static string constants. A private constructor limits instances to the single
 * INSTANCE.
 */
package com.bribemex.kisslive.util;

import org.jetbrains.annotations.NotNull;

public final class BehaviorConstants {
    @NotNull
    public static final BehaviorConstants INSTANCE = new BehaviorConstants();

    @NotNull
    public static final String chatRoom = "聊天室页面";
    @NotNull
    public static final String joinChatRoom = "新版进厅接口";
    @NotNull
    public static final String verifyJoin = "新版进厅验证接口";
    @NotNull
    public static final String openChatRoom = "开厅接口";

    @NotNull
    public static final String nimNotLoggedIn = "云信未登录";
    @NotNull
    public static final String nimBroken = "云信连接被断开";
    @NotNull
    public static final String nimEnterRoom = "云信进厅";
    @NotNull
    public static final String nimFetchQueue = "云信拉取队列";

    private BehaviorConstants() {
    }
}
