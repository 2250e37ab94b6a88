// Stand-in for the NetEase NIM SDK: packs the client's log into a zip file for upload.
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.server.NimSession;

public class MiscService {
    private final NimSession session;

    public MiscService(NimSession session) {
        this.session = session;
    }

    public InvocationFuture<String> zipLogs() {
        return NimServer.zipLogs(session);
    }
}
