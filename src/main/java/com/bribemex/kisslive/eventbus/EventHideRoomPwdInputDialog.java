/*
 * Declares no fields, so an instance means only its type.
 */
package com.bribemex.kisslive.eventbus;

public class EventHideRoomPwdInputDialog {
    /**
     * 关闭房间密码输入框
     */
}
