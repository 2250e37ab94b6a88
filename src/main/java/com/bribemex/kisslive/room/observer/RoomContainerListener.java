/*
 * Callback contract for the room container's overlays: background music switch and panel, PK
 * views, a click-intercepting layer, the mask, a reconnection layout with tip text, and the game
 * wheel. isGameWheelReady is the one method that returns a value.
 */
package com.bribemex.kisslive.room.observer;

import org.jetbrains.annotations.NotNull;

public interface RoomContainerListener {
    void setBGM(boolean isOpen, boolean needReport);
    void showBgm();
    void closeBgm();
    void showPKView(boolean isTopUser);
    void showPKMin(boolean isFlowRain);
    void showInterceptClickLayer();
    void hideInterceptClickLayer();
    void hideMaskView();
    void ensureGameWheel();
    boolean isGameWheelReady();
    void showReconnectionLayout(@NotNull String tip);
    void hideReconnectionLayout();
}
