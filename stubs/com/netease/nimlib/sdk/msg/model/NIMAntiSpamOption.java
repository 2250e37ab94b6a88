// Stand-in for the NetEase NIM SDK: the anti-spam settings attached to a message.
package com.netease.nimlib.sdk.msg.model;

public class NIMAntiSpamOption {
    public String antiSpamConfigId;
}
