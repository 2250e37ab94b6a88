// Stand-in for the NetEase NIM SDK: the parameter type of a QChat media call.
package com.netease.nimlib.sdk.qcmedia.param;

public class QChatMediaGetRTCChannelOnlineMembersParam {
}
