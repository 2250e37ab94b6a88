// Stand-in for the NetEase NIM SDK: logs the client in and out of the in-memory server.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;

public class AuthService {
    private final NimSession session;

    public AuthService(NimSession session) {
        this.session = session;
    }

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return NimServer.login(session, info);
    }

    public void logout() {
        NimServer.logout(session);
    }
}
