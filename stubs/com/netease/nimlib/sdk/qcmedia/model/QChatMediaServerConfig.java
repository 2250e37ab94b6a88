// Stand-in for the NetEase NIM SDK: the server settings of the QChat media service.
package com.netease.nimlib.sdk.qcmedia.model;

public class QChatMediaServerConfig {
}
