// Stand-in for the NetEase NIM SDK: the controller of a connected QChat voice channel.
package com.netease.nimlib.sdk.qcmedia;

public interface QChatRTCChannelController {
}
