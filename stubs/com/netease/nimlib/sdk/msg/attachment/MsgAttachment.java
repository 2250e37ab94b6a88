// Stand-in for the NetEase NIM SDK: the payload of a non-text message, written out as JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
