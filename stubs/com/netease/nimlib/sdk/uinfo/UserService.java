// Stand-in for the NetEase NIM SDK: reads profiles from the in-memory server and updates the client's own.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;

import java.util.List;
import java.util.Map;

public class UserService {
    private final NimSession session;

    public UserService(NimSession session) {
        this.session = session;
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return NimServer.fetchUsers(session, accounts);
    }

    /** The profile of a known account, or null. */
    public NimUserInfo getUserInfo(String account) {
        return NimServer.getUser(account);
    }

    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        return NimServer.updateUser(session, fields);
    }
}
