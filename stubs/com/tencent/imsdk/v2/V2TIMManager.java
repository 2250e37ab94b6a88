// Stand-in for the Tencent IM SDK: the client's entry point (init, login, profiles, groups) on the in-memory server.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private final TimSession session;

    V2TIMManager(TimSession session) {
        this.session = session;
    }

    public static V2TIMManager getInstance() {
        return TimServer.appSession().manager();
    }

    public static V2TIMMessageManager getMessageManager() {
        return TimServer.appSession().messageManager();
    }

    public static V2TIMConversationManager getConversationManager() {
        return TimServer.appSession().conversationManager();
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return TimServer.appSession().offlinePushManager();
    }

    /**
     * The context and sdkAppID are ignored and true is returned every time in this stub, whereas
     * the IM SDK returns false when initialization fails.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        TimServer.initSDK(session, config);
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        session.listenSdk(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        TimServer.login(session, userID, userSig, callback);
    }

    public String getLoginUser() {
        synchronized (TimServer.LOCK) {
            return session.loggedIn();
        }
    }

    public int getLoginStatus() {
        synchronized (TimServer.LOCK) {
            return session.loginStatus;
        }
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        TimServer.setSelfInfo(session, info, callback);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        TimServer.getUsersInfo(session, userIDList, callback);
    }

    /**
     * The message argument is dropped in this stub; in the IM SDK it is the join request text
     * passed to the group's admins.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        TimServer.joinGroup(session, groupID, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        TimServer.quitGroup(session, groupID, callback);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        session.listenGroups(listener, true);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        session.listenGroups(listener, false);
    }
}
