package com.bribemex.kisslive.nim.cache;

import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NIM friends of the logged-in account by account, with the alias given to each.
 */
public class FriendDataCache {

    private final Map<String, Friend> friends = new ConcurrentHashMap<>();

    public static FriendDataCache getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        final static FriendDataCache instance = new FriendDataCache();
    }

    /**
     * Null when the account is not a friend.
     */
    public Friend getFriendByAccount(String account) {
        return account == null ? null : friends.get(account);
    }
}
