// Stand-in for the Tencent IM SDK: registers the push channel and whether the app is in the background; no push service exists here, so the server only keeps them.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private final TimSession session;

    V2TIMOfflinePushManager(TimSession session) {
        this.session = session;
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        TimServer.setPush(session, config, null, callback);
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        TimServer.setPush(session, null, true, callback);
    }

    public void doForeground(V2TIMCallback callback) {
        TimServer.setPush(session, null, false, callback);
    }
}
