/*
 * Decides whether a user's vehicle entry animation may play again, allowing one showing per user
 * per configured interval within the current room only. The last show time of each user id is kept
 * in a per-room record and saved to MMKV under a key that includes the room id. The getter of that
 * record reloads it whenever the room has changed, so switching rooms never carries times over.
 * requestSystemConfigSuccess replaces the interval, which starts at 60 minutes, and
 * isFrequencyRestricted checks and records show times against whatever interval is set at that
 * moment.
 */
package com.bribemex.kisslive.room.vehicle_enter_room_anim_frequency_control

import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.bean.resp.RespSystemConfig
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum

/**
 * 入场动画播放频率控制，防止一直入场，没完没了的显示
 *
 * 只有当前房间才影响，切换房间无影响
 */
object VCRVehicleEnterRoomAnimFrequencyControlManage {

    /**
     * Cached record for one room; reading it compares its roomId with the current room and, on a
     * mismatch, replaces it before returning.
     */
    private var frequencyControlParcelable: VCRVehicleAnimFrequencyControlParcelable = VCRVehicleAnimFrequencyControlParcelable()
        get() {
            // 本地存储的以最后登陆的房间为准，但是当前加入的房间可能是不同房间，所以可能需要
            // 切换对象，这里判断一下，如果本地的和当前不一致，那么重新从本地获取一下
            field.also { cacheObj ->
                if (cacheObj.roomId != RoomDataCenter.getInstance().roomId) {
                    // Loads the record stored for the current room, or starts an empty one tagged
                    // with the current room id when nothing is stored.
                    field = MMKVUtil.getInstance().getMMKV().decodeParcelable(
                        getCacheKey(),
                        VCRVehicleAnimFrequencyControlParcelable::class.java
                    ) ?: VCRVehicleAnimFrequencyControlParcelable(RoomDataCenter.getInstance().roomId)
                }
            }
            return field
        }

    /**
     * 频控时间间隔（分钟）
     */
    private var frequencyControlIntervalTimeMinute = 60L

    /**
     * 当前是否频控
     *
     * @param enterRoomUserInfo 本次入场的用户
     */
    fun isFrequencyRestricted(enterRoomUserInfo: RoomUser): Boolean {
        DebugLog.e("RZAPYUEDDFOT", "_")
        DebugLog.e(
            "RZAPYUEDDFOT",
            "isFrequencyRestricted --> roomId = ${enterRoomUserInfo.roomId}, userId = ${enterRoomUserInfo.userId}"
        )

        // Outside a chat room the answer is always "restricted", and no show time is recorded.
        if (!CommonInfoProvider.isInChatRoom) {
            DebugLog.e("RZAPYUEDDFOT", "异常了，用户不在房！！！")
            return true
        }

        // 上次显示时间
        val lastShowTime = frequencyControlParcelable.frequencyControlMap[enterRoomUserInfo.userId] ?: 0L
        DebugLog.e("RZAPYUEDDFOT", "lastShowTime = $lastShowTime")

        // A user with no entry counts from 0, so a first entry passes under any ordinary interval;
        // with 60 minutes the limit is 3,600,000 ms, so a show at 10:00 blocks a re-entry at 10:30
        // and allows one at 11:00.
        return if (System.currentTimeMillis() - lastShowTime >= frequencyControlIntervalTimeMinute.times(60 * 1000)) {
            DebugLog.e("RZAPYUEDDFOT", "本次显示【不受限制】 -->")

            // 更新显示时间
            frequencyControlParcelable.frequencyControlMap[enterRoomUserInfo.userId] = System.currentTimeMillis()
            // 存储本地
            MMKVUtil.getInstance().getMMKV().encode(getCacheKey(), frequencyControlParcelable)
            // Reaching this point means not restricted: the current time has already been stored
            // for this user and the whole record persisted, so the next check within the interval
            // is blocked.
            false
        } else {
            if (DebugLog.logIsOpen) {
                // Remaining minutes use integer division of the elapsed time, e.g. interval 60 and
                // 25.5 minutes elapsed gives 60 - 25 = 35.
                DebugLog.e(
                    "RZAPYUEDDFOT",
                    "本次显示【受限制】, ${frequencyControlIntervalTimeMinute - (System.currentTimeMillis() - lastShowTime) / (60 * 1000)} 分钟后才可以再次显示 -->"
                )
            }

            true
        }
    }

    /**
     * A null config keeps the current interval; otherwise the server value is taken as given and
     * applies to all later checks.
     */
    fun requestSystemConfigSuccess(config: RespSystemConfig?) {
        DebugLog.e("RZAPYUEDDFOT", "_")
        DebugLog.e("RZAPYUEDDFOT", "requestSystemConfigSuccess -->")

        if (config == null) {
            DebugLog.e("RZAPYUEDDFOT", "入参无效，直接返回！！！")
            return
        }

        frequencyControlIntervalTimeMinute = config.roomMountAnimationPlayFrequency
        DebugLog.e("RZAPYUEDDFOT", "频控时间间隔（分钟） = $frequencyControlIntervalTimeMinute")
    }

    /**
     * Each room gets its own stored record because the room id is appended to the enum name.
     */
    private fun getCacheKey(): String {
        return SerializedCacheKeyEnum.VCRVehicleEnterRoomAnimFrequencyControl.name + "_" + RoomDataCenter.getInstance().roomId
    }
}
