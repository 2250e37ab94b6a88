// Stand-in for the NetEase NIM SDK: switches vendor push for the client; no push service exists here, so only the switch is kept.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.server.NimFuture;
import com.netease.nimlib.server.NimSession;

public class MixPushService {
    private final NimSession session;

    public MixPushService(NimSession session) {
        this.session = session;
    }

    public InvocationFuture<Void> enable(boolean enable) {
        session.setMixPush(enable);
        return NimFuture.success(null);
    }
}
