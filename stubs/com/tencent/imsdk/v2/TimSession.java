// Stand-in for the Tencent IM SDK: one client of the in-memory server (the app's, or a second account a test logs in), with its listeners and managers.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class TimSession {
    boolean initialized;
    V2TIMSDKConfig config;
    String userID;
    int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    final Set<String> groups = new HashSet<>();
    V2TIMOfflinePushConfig pushConfig;
    boolean inBackground;
    private final List<V2TIMSDKListener> sdkListeners = new ArrayList<>();
    private final List<V2TIMAdvancedMsgListener> msgListeners = new ArrayList<>();
    private final List<V2TIMGroupListener> groupListeners = new ArrayList<>();
    private final V2TIMManager manager = new V2TIMManager(this);
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager(this);
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager(this);
    private final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager(this);

    public V2TIMManager manager() {
        return manager;
    }

    public V2TIMMessageManager messageManager() {
        return messageManager;
    }

    public V2TIMConversationManager conversationManager() {
        return conversationManager;
    }

    public V2TIMOfflinePushManager offlinePushManager() {
        return offlinePushManager;
    }

    /** The user this client is logged in as, or null. */
    String loggedIn() {
        return loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED ? userID : null;
    }

    static <T> void listen(List<T> list, T listener, boolean add) {
        synchronized (list) {
            list.remove(listener);
            if (add) {
                list.add(listener);
            }
        }
    }

    void listenSdk(V2TIMSDKListener listener) {
        listen(sdkListeners, listener, true);
    }

    void listenMessages(V2TIMAdvancedMsgListener listener, boolean add) {
        listen(msgListeners, listener, add);
    }

    void listenGroups(V2TIMGroupListener listener, boolean add) {
        listen(groupListeners, listener, add);
    }

    void toSdk(Consumer<V2TIMSDKListener> event) {
        dispatch(sdkListeners, event);
    }

    void toMessages(Consumer<V2TIMAdvancedMsgListener> event) {
        dispatch(msgListeners, event);
    }

    void toGroups(Consumer<V2TIMGroupListener> event) {
        dispatch(groupListeners, event);
    }

    /** Writes a line to the log listener given to initSDK. */
    void log(int level, String line) {
        V2TIMSDKConfig current = config;
        if (current != null && current.logListener != null && level >= current.logLevel) {
            TimServer.post(() -> current.logListener.onLog(level, line));
        }
    }

    private static <T> void dispatch(List<T> list, Consumer<T> event) {
        TimServer.post(() -> {
            List<T> targets;
            synchronized (list) {
                targets = new ArrayList<>(list);
            }
            for (T listener : targets) {
                event.accept(listener);
            }
        });
    }
}
