// Stand-in for the NetEase NIM SDK: a friend of the account, with the alias it gave the friend.
package com.netease.nimlib.sdk.friend.model;

public class Friend {
    private final String alias;

    public Friend(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
