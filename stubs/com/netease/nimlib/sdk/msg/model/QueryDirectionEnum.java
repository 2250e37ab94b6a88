// Stand-in for the NetEase NIM SDK: the direction a history query walks from its anchor.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
