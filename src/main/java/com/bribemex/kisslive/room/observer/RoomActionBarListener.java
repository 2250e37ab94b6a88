/*
 * Callback contract for an action bar: mic permission changes, role changes, a red indicator's
 * visibility, and requests to show a PK invite or a gift-guide pop-up. Implementers only receive
 * calls.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.ui.widget.pop.PkInviteData;

import org.jetbrains.annotations.NotNull;

public interface RoomActionBarListener {

    /**
     * 麦克风开关状态变化
     * @param isOpen 是否允许开麦
     */
    void onMeMicStateChange(boolean isOpen);

    /**
     * 角色变化
     */
    void onRoleChange();

    void setInteractionRedVisibility(boolean isShow);

    /**
     * 展示切磋PK邀请
     */
    void showPkBeInvitedPop(@NotNull PkInviteData data);

    /**
     * 展示 送礼物 引导
     */
    void showSendGiftGuidePop();
}
