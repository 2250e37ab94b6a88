// Stand-in for the NetEase NIM SDK: the status-bar notification settings handed to NIMClient.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
