// Stand-in for the NetEase NIM SDK: a member of a QChat server.
package com.netease.nimlib.sdk.qchat.model;

public interface QChatServerMember {
}
