/*
 * Holds the observers that are told which accounts changed. Registration skips null observers and
 * observers already in the list.
 */
package com.bribemex.kisslive.nim.recent.uinfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers that want to hear whose user info has changed.
 */
public class UserInfoObservable {

    public interface UserInfoObserver {
        void onUserInfoChanged(List<String> accounts);
    }

    /**
     * A copy-on-write list can be walked while observers are added or removed.
     */
    private final List<UserInfoObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(UserInfoObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(UserInfoObserver observer) {
        observers.remove(observer);
    }
}
