// Stand-in for the NetEase NIM SDK: one client of the in-memory server (the app's, or a second account a test logs in), with its observers and services.
package com.netease.nimlib.server;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NimSession {
    public static final String STATUS = "status";
    public static final String RECEIVE = "receive";
    public static final String MSG_STATUS = "msgStatus";
    public static final String PROGRESS = "progress";
    public static final String REVOKE = "revoke";
    public static final String RECEIPT = "receipt";
    public static final String COMMAND = "command";
    public static final String USER_INFO = "userInfo";
    public static final String ROOM_RECEIVE = "roomReceive";
    public static final String KICK_OUT = "kickOut";

    String account;
    StatusCode status = StatusCode.UNLOGIN;
    String chattingAccount;
    final Set<String> rooms = new HashSet<>();
    final List<String> log = new ArrayList<>();
    boolean notificationOn = true;
    boolean mixPushOn = true;
    StatusBarNotificationConfig notificationConfig;
    private final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    /** The account this client is logged in as, or null. */
    public String getAccount() {
        synchronized (NimServer.LOCK) {
            return status == StatusCode.LOGINED ? account : null;
        }
    }

    public StatusCode getStatus() {
        synchronized (NimServer.LOCK) {
            return status;
        }
    }

    public void setNotificationConfig(boolean on, StatusBarNotificationConfig config) {
        synchronized (NimServer.LOCK) {
            notificationOn = on;
            if (config != null) {
                notificationConfig = config;
            }
        }
    }

    public void setMixPush(boolean on) {
        synchronized (NimServer.LOCK) {
            mixPushOn = on;
        }
    }

    /** The SDK service of the given class, bound to this client. */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        synchronized (services) {
            Object service = services.get(type);
            if (service == null) {
                try {
                    Constructor<T> constructor = type.getConstructor(NimSession.class);
                    service = constructor.newInstance(this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("no such NIM service: " + type.getName(), e);
                }
                services.put(type, service);
            }
            return (T) service;
        }
    }

    public void observe(String kind, Observer<?> observer, boolean register) {
        synchronized (observers) {
            List<Observer<?>> list = observers.computeIfAbsent(kind, k -> new ArrayList<>());
            list.remove(observer);
            if (register) {
                list.add(observer);
            }
        }
    }

    /** Hands event to this client's observers of that kind, on the main looper. */
    @SuppressWarnings("unchecked")
    <T> void emit(String kind, T event) {
        NimServer.post(() -> {
            List<Observer<?>> targets;
            synchronized (observers) {
                List<Observer<?>> list = observers.get(kind);
                targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (Observer<?> observer : targets) {
                ((Observer<T>) observer).onEvent(event);
            }
        });
    }
}
