// Stand-in for the NetEase NIM SDK: shortcuts to the app client's services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthServiceObserver;

public final class NIMSDK {
    private NIMSDK() {
    }

    public static AuthServiceObserver getAuthServiceObserve() {
        return NIMClient.getService(AuthServiceObserver.class);
    }
}
