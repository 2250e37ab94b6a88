/*
 * Declares how a message supplies its own push notification text and the extra data sent with that
 * push.
 */
package com.bribemex.kisslive.nim;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface CustomPushContentProvider {

    /**
     * 返回消息的自定义推送文案
     */
    String getPushContent(IMMessage message);

    /**
     * 返回消息推送时携带的自定义数据
     */
    Map<String, Object> getPushPayload(IMMessage message);
}
