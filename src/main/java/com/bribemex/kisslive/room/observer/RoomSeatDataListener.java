package com.bribemex.kisslive.room.observer;

import android.util.SparseIntArray;

import com.bribemex.kisslive.room.model.RoomMsg;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.model.RoomUserRelation;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * onSeatUserChange and onMyMicMuteChanged each have two overloads, chosen by argument types. The
 * single-user seat change is keyed by key.
 */
public interface RoomSeatDataListener {

    /**
     * 麦上用户数据变化
     * @param data 麦上用户数据
     * @param isAnim 是否需要有动画
     */
    void onSeatUserChange(@NotNull String key , @NotNull RoomUser data, boolean isAnim);

    /**
     * 麦上用户数据变化
     * @param data 麦上用户数据
     */
    void onSeatUserChange(@NotNull ArrayList<RoomUser> data);

    /**
     * 麦上个人关系,数据变化
     * @param key 麦上userId
     * @param relation 个人关系
     */
    void onSeatRelationChange(@NotNull String key , @Nullable RoomUserRelation relation);

    /**
     * 有人上麦/下麦，全麦位重绘，只有在观众改变时才回调（有新人上麦/原有人下麦）
     */
    void setupSeatViewGroup();

    /**
     * 麦上音量变化
     */
    void onAudioSpeakerChange(@NotNull SparseIntArray volumesMap);

    /**
     * 招手变化
     */
    void onBeckoningChange();

    /**
     * 我的麦克风禁用状态
     */
    void onMyMicMuteChanged(boolean isMute, boolean isSelf);

    /**
     * 禁用某人的麦克风状态
     * @param userId 禁麦的用户id
     * @param isMute 禁用
     */
    void onMyMicMuteChanged(@NotNull String userId, boolean isMute);

    /**
     * Same signature as RoomTopInfoListener.getLocation, so a class implementing both has one
     * method serving both.
     */
    void getLocation();

    /**
     * 播放表情动效
     */
    void playEmoji(@NotNull RoomMsg msg);

    /**
     * 魔法表情礼物变化
     */
    void onMagicGiftChange(@NotNull String key, @Nullable String imageUrl, @Nullable String animUrl);
}
