/*
 * Static front for a single UserInfoObservable created when the class loads, so every caller
 * registers with and unregisters from the same list.
 */
package com.bribemex.kisslive.nim.recent.uinfo;

/**
 * The one UserInfoObservable of the app.
 */
public class UserInfoHelper {

    private static final UserInfoObservable observable = new UserInfoObservable();

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.unregisterObserver(observer);
    }
}
