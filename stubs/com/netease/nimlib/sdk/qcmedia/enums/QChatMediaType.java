// Stand-in for the NetEase NIM SDK: the kind of QChat media channel.
package com.netease.nimlib.sdk.qcmedia.enums;

public enum QChatMediaType {
}
