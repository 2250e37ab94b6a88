// Stand-in for the NetEase NIM SDK: the profile fields an update can set.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR, EXTEND
}
