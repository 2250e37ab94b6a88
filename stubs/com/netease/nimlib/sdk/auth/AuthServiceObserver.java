// Stand-in for the NetEase NIM SDK: lets the app follow the client's online state.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.server.NimSession;

public class AuthServiceObserver {
    private final NimSession session;

    public AuthServiceObserver(NimSession session) {
        this.session = session;
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        session.observe(NimSession.STATUS, observer, register);
    }
}
