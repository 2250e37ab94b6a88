/*
 * Declares what a chat session module calls to send a message through either the NetEase or the
 * Tencent IM SDK, and to ask whether long press is allowed.
 */
package com.bribemex.kisslive.nim.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

public interface ModuleProxy {
    // 发送消息(不限于文本消息)
    boolean sendMessage(IMMessage msg);

    boolean sendMessage(V2TIMMessage msg);

    // 是否可以长按
    boolean isLongClickEnabled();
}
