/*
 * Applies one batch of chat room queue key/value entries to local room state. Entries are first
 * sorted into buckets by key pattern. User relations, seat occupants and seat relations are then
 * applied in that order through RoomMemberCache, RoomDataCenter and the seat listeners, and the
 * remaining entries are dispatched one at a time by key to RoomDataCenter handlers. The
 * isFullQueueInfo flag marks a full snapshot rather than an incremental change: it decides whether
 * a missing own seat forces the user off mic and how magic seat entries are pruned, and it is
 * passed to the PK handlers. Any exception not caught per entry silently ends the batch.
 */
package com.bribemex.kisslive.room.control

import android.text.TextUtils
import cn.dranovel.simple_network_engine.other.DebugLog
import com.alibaba.fastjson.JSON
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.BombChestSyncV2
import com.bribemex.kisslive.model.TotalCostMoneyEntity
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.util.PushLinkConstant
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.model.RoomUserRelation
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.StringUtil
import com.netease.nimlib.sdk.util.Entry

/**
 * 收到房间队列信息变更后的处理
 */
class QueueSuccessHandler(
    private val isFullQueueInfo: Boolean,
    private val roomController: RoomController,
) : (List<Entry<String, String>>) -> Unit {
    override fun invoke(entryList: List<Entry<String, String>>) {
        try {
            // 按 key 将队列信息分类
            val originDataList = arrayListOf<Entry<String, String>>()
            // Copied into a mutable list so handled buckets can be pruned later without touching
            // the caller's list.
            originDataList.addAll(entryList)

            var magicSeatEntry: Entry<String, String>? = null
            val onSeatsInfo = arrayListOf<Entry<String, String>>()
            val seatRelations = arrayListOf<Entry<String, String>>()
            val relationList = arrayListOf<Entry<String, String>>()
            val magicList = arrayListOf<Entry<String, String>>()
            var isMagicSeat = false

            for (source in originDataList) {
                // The first matching branch wins, so the exact magicObject_group check must stay
                // above the broader magicObject_ contains check, or the group entry would fall
                // into magicList; keys matching no branch are left only in originDataList for the
                // dispatch loop.
                when {
                    // 麦位信息
                    source.key.contains("chatSeatNum") -> {
                        onSeatsInfo.add(source)
                    }

                    // 麦位关系
                    source.key.contains("relationKey_") -> {
                        seatRelations.add(source)
                    }

                    // 魔法麦位
                    TextUtils.equals(source.key, "magicObject_group") -> {
                        // If several group entries arrive, only the last one is kept in
                        // magicSeatEntry.
                        isMagicSeat = true
                        magicSeatEntry = source
                    }

                    // 单个魔法麦位
                    source.key.contains("magicObject_") -> {
                        magicList.add(source)
                    }

                    // 用户之间关系
                    source.key.contains("relationListKey_") -> {
                        relationList.add(source)
                    }
                }
            }

            if (relationList.isNotEmpty()) {
                DebugLog.e("GZHTUEMUNCVAFR", "_")
                DebugLog.e("GZHTUEMUNCVAFR", "_")
                DebugLog.e("GZHTUEMUNCVAFR", "收到用户 [CP/挚友关系] 更新消息, 本次更新数量 = " + relationList.size)
            }

            // Each relation is parsed in its own try, so one malformed value is skipped without
            // stopping the others.
            for (relationInfo in relationList) {
                try {
                    val relationInfoSimplify = GsonManager.parseJson2Bean(
                        relationInfo.value,
                        RelationInfoSimplify::class.java
                    )

                    // Entries without a currentUserId are ignored.
                    if (!relationInfoSimplify.currentUserId.isNullOrEmpty()) {
                        DebugLog.e(
                            "GZHTUEMUNCVAFR",
                            "有效关系 : currentUserId = ${relationInfoSimplify.currentUserId}, info = ${relationInfo.value}"
                        )
                        val roomMember = RoomMemberCache.getInstance()
                            .getMember(RoomDataCenter.getInstance().roomId, relationInfoSimplify.currentUserId)

                        if (roomMember == null) {
                            DebugLog.e(
                                "GZHTUEMUNCVAFR",
                                "可惜本地没有用户 ${relationInfoSimplify.currentUserId} 的 RoomUser 缓存 !!!"
                            )
                        } else {
                            DebugLog.e(
                                "GZHTUEMUNCVAFR",
                                "更新本地缓存用户的关系信息."
                            )
                        }

                        // Only members already in the local cache get the new relation; an unknown
                        // user is logged and nothing is created.
                        roomMember?.relationInfo = relationInfoSimplify
                    }
                } catch (e: Exception) {
                }
            }

            // 麦位信息
            var meIsOnSeat = false
            // meIsOnSeat records whether any parsed seat in this batch belongs to the logged-in
            // user; it is only consulted for full snapshots below.
            for (seat in onSeatsInfo) {
                val key = seat.key
                if (key.isNullOrEmpty()) {
                    continue
                }

                val value = seat.value
                if (value.isNullOrEmpty()) {
                    continue
                }

                if (seat.key.contains("chatSeatNum")) {
                    try {
                        // The seat value is a JSON object whose info field is itself a JSON string
                        // of a RoomUser, so it is parsed twice: first to get info, then into
                        // RoomUser.
                        val jsonObject = JSON.parseObject(seat.value)
                        if (jsonObject != null) {
                            val seatNum = jsonObject.getString("info")
                            DebugLog.e("SUSQIQNERNDN", "麦位信息seatNum=$seatNum")
                            val addOnStageUser =
                                GsonManager
                                    .parseJson2Bean(seatNum, RoomUser::class.java)

                            DebugLog.e("SUSQIQNERNDN", "麦位信息转换成RoomUser,isLocalMute=${addOnStageUser.isLocalMute}")

                            // Every parsed occupant is pushed to RoomDataCenter, whoever's seat it
                            // is.
                            RoomDataCenter.getInstance().changeOnSeatUserAddFromQueue(addOnStageUser)
                            if (!meIsOnSeat && addOnStageUser.userId == UserAccountProvider.instance().userId) {
                                meIsOnSeat = true
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure only skips this seat; the remaining seats are still
                        // applied.
                        DebugLog.e("UGYWYSTWGCMJ", "_")
                        DebugLog.e("UGYWYSTWGCMJ", "解析麦位数据异常 : ${seat.key} ==> ${seat.value}")
                        DebugLog.e("UGYWYSTWGCMJ", "异常信息 = ${e.message}")
                    }
                }
            }

            for (relationInfo in seatRelations) {
                val key = relationInfo.key
                if (key.isNullOrEmpty()) {
                    continue
                }

                val value = relationInfo.value
                if (value.isNullOrEmpty()) {
                    continue
                }

                if (relationInfo.key.contains("relationKey_")) {
                    // This parse has no local catch, so a thrown parse error leaves the loop
                    // through the outer catch and the rest of the batch is not applied.
                    val roomUserRelation =
                        GsonManager
                            .parseJson2Bean(relationInfo.value, RoomUserRelation::class.java)

                    if (roomUserRelation == null) {
                        continue
                    }
                    // Stored under the full relationKey_ key; then each registered seat listener
                    // is told about the same key and relation.
                    RoomDataCenter.getInstance().seatRelations[relationInfo.key] = roomUserRelation

                    for (listener in RoomDataObserver.getInstance().seatDataListener) {
                        listener.onSeatRelationChange(relationInfo.key, roomUserRelation)
                    }
                }
            }

            // 全量队列信息中没有自己的麦位，但本地认为自己在麦上时，下麦
            if (isFullQueueInfo && RoomDataCenter.getInstance().isMeOnSeat() && !meIsOnSeat) {
                // Example: a full snapshot arrives and RoomDataCenter still says the user is on a
                // seat, but no chatSeatNum entry carried their userId, so the local mic state is
                // turned off. Incremental batches never reach this call, so a batch without the
                // user's seat leaves them seated.
                roomController.changeMineMicState("请求完整的队列信息更新后，登录用户下麦了", false)
            }

            // 移除已处理的麦位和麦位关系数据
            originDataList.removeAll(onSeatsInfo)
            // Seat and seat relation entries are dropped so the dispatch loop below only sees
            // other keys; relation list entries stay in but match no dispatch branch.
            originDataList.removeAll(seatRelations)

            if (isFullQueueInfo) {
                // In a full snapshot the group entry is dropped and the individual magicObject_
                // entries rebuild the seats; remove(null) removes nothing when no group entry
                // came.
                originDataList.remove(magicSeatEntry)
            } else if (isMagicSeat) {
                // In an incremental batch carrying a group entry, the individual entries are
                // dropped and the group drives one animated update; without a group entry, the
                // individual entries stay.
                originDataList.removeAll(magicList)
            }

            for (source in originDataList) {
                // Entries with an empty key or value are skipped. The first matching branch below
                // handles each remaining entry, and a later entry overwrites state set by an
                // earlier one with the same target.
                if (source.key.isNullOrEmpty()) {
                    continue
                }

                val value = source.value
                if (value.isNullOrEmpty()) {
                    continue
                }

                LogHelper.e(source.key + " ==> " + source.value)
                if (source.key == "magicObject_group") {
                    // 魔法麦位
                    RoomDataCenter.getInstance().updateMagicSeatWithAnim(source.value ?: "")
                } else if (source.key == "totalCostMoney") {
                    // 房间内的流水
                    RoomDataCenter.getInstance().roomTotalIncome = source.value ?: ""
                } else if (source.key == "totalCostsMoney") {
                    // 房间内的流水
                    try {
                        // totalCostsMoney carries JSON whose costMoney becomes the income; a parse
                        // failure leaves the previous income unchanged.
                        val totalCostMoneyEntity =
                            GsonManager.parseJson2Bean(source.value, TotalCostMoneyEntity::class.java)
                        totalCostMoneyEntity?.apply { RoomDataCenter.getInstance().roomTotalIncome = this.costMoney }
                    } catch (e: Exception) {
                    }
                } else if (source.key.contains("chatRoomBeckoning")) {
                    // 房间招手
                    RoomDataCenter.getInstance().updateBeckoning(source.value)
                } else if (source.key.contains("wheelObject")) {
                    // 游戏转盘
                    RoomDataCenter.getInstance().updateGameWheel(source.value)
                } else if (source.key.contains("magicObject_")) {
                    // Example: an incremental batch with exactly one magicObject_ entry animates
                    // that seat, while a snapshot or a batch with two or more entries updates
                    // without animation.
                    if (!isFullQueueInfo && magicList.size == 1) {
                        // 只有一个魔法麦位变化时带动画更新
                        RoomDataCenter.getInstance().updateMagicSeatWithAnim(source.value ?: "")
                    } else {
                        RoomDataCenter.getInstance().updateMagicSeat(source.value ?: "")
                    }
                } else if (source.key == "bombChestSync") {
                    // 宝箱同步，内容为 Base64
                    try {
                        // A blank value or the literal text null clears the chest state; otherwise
                        // the value is Base64-decoded, and a decode failure also clears it.
                        if (source.value.isNullOrBlank() || source.value == "null") {
                            RoomDataCenter.getInstance().updateBombChestSync(null)
                        } else {
                            RoomDataCenter.getInstance()
                                .updateBombChestSync(StringUtil.getContentFromBase64(source.value!!))
                        }
                    } catch (e: Exception) {
                        RoomDataCenter.getInstance().updateBombChestSync(null)
                    }
                } else if (source.key == "bombChestSyncV2") {
                    try {
                        val bombChestSyncV2 =
                            GsonManager.parseJson2Bean(source.value, BombChestSyncV2::class.java)
                        // The V2 value is JSON with a bombChest field; a parse failure is
                        // swallowed and the chest state stays as it was.
                        bombChestSyncV2?.apply {
                            RoomDataCenter.getInstance().updateBombChestSync(this.bombChest)
                        }
                    } catch (e: Exception) {
                    }
                } else if (source.key == "chatRoomConfig") {
                    // 房间本地动画播放开关配置
                    RoomDataCenter.getInstance().updateLocalAnimPlaySwitchConfig(source.value ?: "")
                } else if (source.key.contains("newRoomInPkInfo")) {
                    // 房间内PK-状态
                    RoomDataCenter.getInstance()
                        .onPKP2PStateChange(source.value ?: "", isFullQueueInfo)
                } else if (source.key.contains("newRoomInPkData")) {
                    // 房间内PK-数据
                    RoomDataCenter.getInstance().onPKP2PInfoChange(source.value ?: "", isFullQueueInfo)
                } else if (source.key.contains("roomOutPkInfo")) {
                    // 房间PK(跨房间)-状态
                    RoomDataCenter
                        .getInstance()
                        .onPKR2RStateChange(source.value ?: "", isFullQueueInfo)
                } else if (source.key.contains("roomOutPkData")) {
                    // 房间PK(跨房间)-数据
                    RoomDataCenter
                        .getInstance()
                        .onPKR2RInfoChange(source.value ?: "", isFullQueueInfo)
                } else if (source.key == "ludoState" || source.key == "curU" || source.key.startsWith(PushLinkConstant.player) || source.key.startsWith("chess_")) {
                    // Ludo: 状态、座位上的玩家、棋子位置、当前玩家
                    RoomDataCenter.getInstance().ludo?.onQueue(source.key, source.value ?: "")
                } else if (source.key == "roomChangeTopic") {
                    // A snapshot only applies the theme. A live theme change first turns the local
                    // user's mic off, then applies the theme, then asks the controller for theme
                    // unlock data.
                    if (isFullQueueInfo) {
                        RoomDataCenter.getInstance().updateRoomTheme(source.value)
                    } else {
                        // 房间主题更改后全房下麦
                        RoomDataCenter.getInstance().controller.changeMineMicState("房间主题更改了，全房下麦", false)
                        RoomDataCenter.getInstance().updateRoomTheme(source.value)
                        RoomDataCenter.getInstance().controller.getRoomThemeUnLock()
                    }
                }
            }
        } catch (e: Exception) {

        }
    }
}
