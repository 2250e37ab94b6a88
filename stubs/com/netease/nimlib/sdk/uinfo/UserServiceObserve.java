// Stand-in for the NetEase NIM SDK: lets the app follow profile changes.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.server.NimSession;

import java.util.List;

public class UserServiceObserve {
    private final NimSession session;

    public UserServiceObserve(NimSession session) {
        this.session = session;
    }

    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        session.observe(NimSession.USER_INFO, observer, register);
    }
}
