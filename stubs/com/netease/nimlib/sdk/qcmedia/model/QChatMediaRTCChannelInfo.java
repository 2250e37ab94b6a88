// Stand-in for the NetEase NIM SDK: the description of a QChat voice channel.
package com.netease.nimlib.sdk.qcmedia.model;

public class QChatMediaRTCChannelInfo {
}
