/*
 * Decides whether a two-person CP animation may play, recording a last-shown time per user pair
 * that persists in MMKV under a key scoped to the current room. Both public methods validate their
 * input and require the user to be in a chat room. They then build an order-independent pair key
 * and read the in-memory record through getFrequencyControlParcelable, which reloads it from
 * storage after a room change. isFrequencyRestricted only reads a timestamp, while
 * storageLastShowTime writes the current time and saves the whole record back.
 */
package com.bribemex.kisslive.room.double_cp_anim_frequency_control

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum

/**
 * Name: VCRDoubleCPAnimFrequencyControlManage
 * Description: 双人CP动画频次控制管理器
 * 相同的两个用户组成CP的双人动画，当天内只展示一次（按房间分别记录）
 */
object VCRDoubleCPAnimFrequencyControlManage {

    /**
     * In-memory record for one room; it starts with the default constructor and is swapped for the
     * stored record on first access in a room.
     */
    private var frequencyControlParcelable: VCRDoubleCPAnimFrequencyControlParcelable = VCRDoubleCPAnimFrequencyControlParcelable()

    private fun getFrequencyControlParcelable(): VCRDoubleCPAnimFrequencyControlParcelable {
        val roomId = frequencyControlParcelable.roomId
        // A room id mismatch means the cached record belongs to another room, so the record is
        // decoded from the current room's cacheKey, or a new empty record for this room is created
        // when nothing is stored.
        if (roomId != RoomDataCenter.instance.roomId) {
            //切房后，从本地缓存中恢复本房间的频次记录
            val mmkv = MMKVUtil.instance.getMMKV()
            frequencyControlParcelable = mmkv.decodeParcelable(
                cacheKey,
                VCRDoubleCPAnimFrequencyControlParcelable::class.java
            ) ?: VCRDoubleCPAnimFrequencyControlParcelable(RoomDataCenter.instance.roomId)
        }
        return frequencyControlParcelable
    }

    /**
     * 对字符串中的各个字符按照从"小"到"大"的顺序进行排序(字母前小后大与数字前小后大的排序)
     */
    private fun sortStringNaturally(s: String): String {
        // Sorting the characters makes the key independent of argument order: "21"+"13" gives
        // "2113" and "13"+"21" gives "1321", and both sort to "1123".
        val cs = s.toCharArray()
        cs.sort()
        return String(cs)
    }


    /**
     * 查询是否命中了频次控制
     * @return true : 入参无效、不在聊天室内、当天已展示过； false : 在聊天室内、人员正常、当天未展示过
     */
    fun isFrequencyRestricted(userId1: String?, userId2: String?): Boolean {
        DebugLog.e("IAAOIMHOOLKZ", "_")
        DebugLog.e("IAAOIMHOOLKZ", "isFrequencyRestricted --> userId1 = $userId1, userId2 = $userId2")
        if (userId1.isNullOrBlank() || userId2.isNullOrBlank()) {
            DebugLog.e("IAAOIMHOOLKZ", "入参无效，直接返回！！！")
            return true
        }
        if (!CommonInfoProvider.isInChatRoom) {
            DebugLog.e("IAAOIMHOOLKZ", "异常了，用户不在房！！！")
            return true
        }
        val keyStr = sortStringNaturally(userId1 + userId2)
        val frequencyControlParcelable = getFrequencyControlParcelable()
        // A pair with no entry reads as 0L.
        val lastShowTime = frequencyControlParcelable.frequencyControlMap[keyStr] ?: 0L
        DebugLog.e("IAAOIMHOOLKZ", "keyStr = $keyStr , lastShowTime = ${OtherTools.formatUTC(lastShowTime)}")
        // Restricted exactly when the stored show time falls on today, so a pair shown yesterday
        // is allowed again.
        val isToday = OtherTools.isToday(lastShowTime)
        DebugLog.e("IAAOIMHOOLKZ", if (isToday) "受限制" else "未受限制")
        return isToday
    }


    /**
     * 存储双人动画最后一次展示时间
     */
    fun storageLastShowTime(userId1: String?, userId2: String?) {
        DebugLog.e("IAAOIMHOOLKZ", "_")
        DebugLog.e("IAAOIMHOOLKZ", "storageLastShowTime (记录动画最后展示时间) --> userId1 = $userId1, userId2 = $userId2")
        if (userId1.isNullOrBlank() || userId2.isNullOrBlank()) {
            DebugLog.e("IAAOIMHOOLKZ", "入参无效，直接返回！！！")
            return
        }
        if (!CommonInfoProvider.isInChatRoom) {
            DebugLog.e("IAAOIMHOOLKZ", "异常了，用户不在房！！！")
            return
        }
        val keyStr = sortStringNaturally(userId1 + userId2)
        DebugLog.e("IAAOIMHOOLKZ", "keyStr = $keyStr")
        val frequencyControlMap = getFrequencyControlParcelable().frequencyControlMap
        // The map is mutated in place on the cached record, so the next isFrequencyRestricted call
        // sees the new time without reloading.
        frequencyControlMap[keyStr] = System.currentTimeMillis()
        val mmkv = MMKVUtil.instance.getMMKV()
        // This encodes the field rather than a local, which works because
        // getFrequencyControlParcelable above has already pointed the field at the current room's
        // record.
        mmkv.encode(cacheKey, frequencyControlParcelable)
    }


    private val cacheKey: String
        /**
         * 获取存储双人CP频次Key
         */
        private get() {
            val cacheKeyEnum = SerializedCacheKeyEnum.VCRDoubleCPAnimFrequencyControl
            // For room "88" the key is "VCRDoubleCPAnimFrequencyControl_88", which gives each room
            // its own stored record.
            return cacheKeyEnum.name + "_" + RoomDataCenter.instance.roomId
        }
}
