// Stand-in for the NetEase NIM SDK: tells a sender that the other side has read its messages.
package com.netease.nimlib.sdk.msg.model;

public class MessageReceipt {
}
