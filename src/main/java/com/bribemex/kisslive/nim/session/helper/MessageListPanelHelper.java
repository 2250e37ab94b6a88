/*
 * One process-wide list of observers for messages added or cleared locally, shared by every caller
 * of getInstance.
 */
package com.bribemex.kisslive.nim.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands messages that are added or cleared locally (not through the SDK's receive observer) to the
 * open message lists.
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);
    }

    private final List<LocalMessageObserver> observers = new CopyOnWriteArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initialises this holder once, on first access, so getInstance builds the instance
     * lazily without a lock.
     */
    static class InstanceHolder {
        final static MessageListPanelHelper instance = new MessageListPanelHelper();
    }

    /**
     * With register true the observer is added unless it is already in the list; with false it is
     * removed. A null observer is ignored in both cases.
     */
    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }
}
