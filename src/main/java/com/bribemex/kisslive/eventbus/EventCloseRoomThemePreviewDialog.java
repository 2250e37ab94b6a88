/*
 * Final class with a bare no-arg constructor and no payload.
 */
package com.bribemex.kisslive.eventbus;

public final class EventCloseRoomThemePreviewDialog {
    /**
     * 关闭主题预览页面
     */


    public EventCloseRoomThemePreviewDialog() {
        super();
    }
}
