/*
 * Keeps an in-memory store of chat-room members, keyed by room id and then user id. It also holds
 * a separate store of normal members and a bitmap cache keyed by gift image path. Members added
 * through put get their label image preloaded and are announced to every registered
 * RoomMemberCacheObserver; the normal-member store changes without notifying anyone. Removal,
 * admin and mute updates also go out to observers. clearCache empties everything, including the
 * observer list, so observers must register again afterwards.
 */
package com.bribemex.kisslive.room.data

import android.graphics.Bitmap
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.ToolsForThisProject
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomMemberCacheObserver

/**
 * --- 房间成员 缓存区 ---
 */
class RoomMemberCache {
    companion object {
        /**
         * Exposed to Java as instance(); the lazy block builds the object once, under a lock, on
         * first access.
         */
        @get:JvmName("instance")
        val instance: RoomMemberCache by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RoomMemberCache()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 房间成员
     */
    private val cache = HashMap<String, HashMap<String, RoomUser>>()

    /**
     * 普通成员
     */
    private val normalMemberCache = HashMap<String, HashMap<String, RoomUser>>()

    /**
     * 观察者
     */
    private val roomMemberChangedObservers = ArrayList<RoomMemberCacheObserver>()

    /**
     * Entries are added only by putGiftCache and dropped only by clearCache.
     */
    private val giftImgCache = HashMap<String, Bitmap>()

    /**
     * Whatever isLeaveRoom is, both member stores, the gift bitmaps and the observer list all end
     * up empty; from only appears in the log.
     */
    fun clearCache(from: String, isLeaveRoom: Boolean) {
        DebugLog.e("KRKTLDNJKUKV", "_")
        DebugLog.e("KRKTLDNJKUKV", "房间成员列表缓存, 全部清空 --> from = $from , isLeaveRoom = $isLeaveRoom")
        if (isLeaveRoom) {
            cache.clear()
            normalMemberCache.clear()
        }
        cache.clear()
        normalMemberCache.clear()
        roomMemberChangedObservers.clear()
        giftImgCache.clear()
    }

    /**
     * Null for a null or empty roomId, for a room with no map or an empty map, or for an account
     * not stored; otherwise the stored RoomUser.
     */
    fun getMember(roomId: String?, account: String): RoomUser? {
        if (roomId == null || roomId.isEmpty() || cache.isEmpty() || cache[roomId] == null || (cache[roomId]?.isEmpty() == true)) {
            return null
        }
        return cache[roomId]?.get(account)
    }

    fun getNormalMember(roomId: String?, account: String): RoomUser? {
        if (roomId == null || roomId.isEmpty() || normalMemberCache.isEmpty() || normalMemberCache[roomId] == null || (normalMemberCache[roomId]?.isEmpty() == true)) {
            return null
        }
        return normalMemberCache[roomId]?.get(account)
    }

    /**
     * Returns the cache's own inner map rather than a copy, so edits by the caller change the
     * cache and notify no observer.
     */
    fun getMembers(roomId: String?): HashMap<String, RoomUser>? {
        if (roomId == null || roomId.isEmpty()) {
            return null
        }
        return cache[roomId]
    }

    /**
     * Adds or replaces one member under its userId and creates the room's map on first use. A null
     * or empty roomId or an empty userId is logged and dropped. Observers are called after the map
     * is updated, so getMember already finds the new member inside onRoomMemberIn.
     */
    fun put(from: String, roomId: String?, member: RoomUser) {
        DebugLog.e("KRKTLDNJKUKV", "_")
        DebugLog.e("KRKTLDNJKUKV", "put [单人] --> from = $from, roomId = $roomId, userId = ${member.userId}")
        if (roomId == null || roomId.isEmpty() || member.userId.isEmpty()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        var members = cache[roomId]
        if (members == null) {
            members = HashMap()
            cache[roomId] = members
        }
        members[member.userId] = member

        // 提早让图片加载到缓存中
        preloadRemoteImageForRoomUser(member)

        // 通知回调
        for (observer in roomMemberChangedObservers) {
            observer.onRoomMemberIn(member)
        }
    }

    /**
     * Entries with an empty userId are skipped, and a later entry with the same userId replaces an
     * earlier one. Observers get one onRoomMemberIn call with the whole input list, skipped
     * entries included.
     */
    fun put(from: String, roomId: String?, members: List<RoomUser>) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("KRKTLDNJKUKV", "_")
            DebugLog.e("KRKTLDNJKUKV", "put [多人] --> from = $from, roomId = $roomId")
            for ((index, member) in members.withIndex()) {
                DebugLog.e("KRKTLDNJKUKV", "index = $index, userId = ${member.userId}")
            }
        }

        if (roomId == null || roomId.isEmpty() || members.isEmpty()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        var memberList = cache[roomId]
        if (memberList == null) {
            memberList = HashMap()
            cache[roomId] = memberList
        }
        for (member in members.filterNotNull()) {
            if (member.userId.isEmpty()) {
                continue
            }
            memberList[member.userId] = member

            // 提早让图片加载到缓存中
            preloadRemoteImageForRoomUser(member)
        }
        // 通知回调
        for (observer in roomMemberChangedObservers) {
            observer.onRoomMemberIn(members)
        }
    }

    /**
     * If account is absent, remove yields null and each observer's onRoomMemberExit receives null.
     * An exception from the removal or from an observer ends the loop and is discarded, so the
     * remaining observers are not called.
     */
    fun removeMember(roomId: String?, account: String) {
        DebugLog.e("KRKTLDNJKUKV", "_")
        DebugLog.e("KRKTLDNJKUKV", "removeMember [单人] --> roomId = $roomId , userId = $account")
        if (roomId == null || roomId.isBlank() || cache.isEmpty() || cache[roomId] == null || (cache[roomId]?.isEmpty() == true) || account.isBlank()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        try {
            val user = cache[roomId]?.remove(account)
            // 退出
            for (observer in roomMemberChangedObservers) {
                observer.onRoomMemberExit(user)
            }
        } catch (e: Exception) {
        }
    }

    // normalMemberCache
    fun putNormalMember(roomId: String?, member: RoomUser) {
        DebugLog.e("KRKTLDNJKUKV", "_")
        DebugLog.e("KRKTLDNJKUKV", "putNormalMember [单人] --> roomId = $roomId, userId = ${member.userId}")
        // Same insert-or-replace rule as put, but with no image preload and no observer call.
        if (roomId == null || roomId.isEmpty() || member.userId.isNullOrEmpty()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        var memberList = normalMemberCache[roomId]
        if (memberList == null) {
            memberList = HashMap()
            normalMemberCache[roomId] = memberList
        }
        memberList[member.userId] = member
    }

    // normalMemberCache
    fun putNormalMember(from: String, roomId: String?, members: List<RoomUser>) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("KRKTLDNJKUKV", "_")
            DebugLog.e("KRKTLDNJKUKV", "putNormalMember [多人] --> from = $from, roomId = $roomId")
            for ((index, member) in members.withIndex()) {
                DebugLog.e("KRKTLDNJKUKV", "index = $index, userId = ${member.userId}")
            }
        }
        // Empty userIds are skipped and duplicates resolve to the last entry; nothing is preloaded
        // or announced.
        if (roomId == null || roomId.isEmpty() || members.isEmpty()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        var memberList = normalMemberCache[roomId]
        if (memberList == null) {
            memberList = HashMap()
            normalMemberCache[roomId] = memberList
        }
        for (member in members.filterNotNull()) {
            if (member.userId.isEmpty()) {
                continue
            }
            memberList[member.userId] = member
        }
    }

    // normalMemberCache
    fun removeNormalMember(roomId: String?, account: String) {
        DebugLog.e("KRKTLDNJKUKV", "_")
        DebugLog.e("KRKTLDNJKUKV", "removeNormalMember [单人] --> roomId = $roomId , userId = $account")
        // account is not checked here; removing an absent account changes nothing, and no observer
        // is informed.
        if (roomId.isNullOrBlank() || normalMemberCache.isEmpty() || normalMemberCache[roomId].isNullOrEmpty()) {
            DebugLog.e("KRKTLDNJKUKV", "入参无效 !!!")
            return
        }
        normalMemberCache[roomId]?.remove(account)
    }

    // --- 观察者 ---
    fun registerMemberChangeObserver(observer: RoomMemberCacheObserver, isRegister: Boolean) {
        // The contains check keeps a single entry when the same observer registers twice.
        if (isRegister) {
            if (!roomMemberChangedObservers.contains(observer)) {
                roomMemberChangedObservers.add(observer)
            }
        } else {
            roomMemberChangedObservers.remove(observer)
        }
    }

    // 更新 管理员身份
    fun updateMemberAdmin(user: RoomUser) {
        // Only forwards user to observers; neither member cache is updated here.
        for (observer in roomMemberChangedObservers) {
            observer.onRoomMemberAdminChanged(user)
        }
    }

    // 更新 禁言
    fun updateMemberMuted(user: RoomUser) {
        for (observer in roomMemberChangedObservers) {
            observer.onRoomMemberMutedChanged(user)
        }
    }

    /**
     * Null for a null or empty path, or for a path that was never stored.
     */
    fun getGiftCache(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) {
            return null
        }
        return if (giftImgCache.containsKey(path)) {
            giftImgCache[path]
        } else {
            null
        }
    }

    /**
     * The first bitmap stored for a path wins: later calls with the same path are ignored.
     */
    fun putGiftCache(path: String?, img: Bitmap?) {
        if (path.isNullOrEmpty() || img == null) {
            return
        }
        if (!giftImgCache.containsKey(path)) {
            giftImgCache[path] = img
        }
    }

    // 提前加载用户标签图片到缓存
    private fun preloadRemoteImageForRoomUser(user: RoomUser) {
        // Called by both put overloads but not by the normal-member methods.
        ToolsForThisProject.preloadRemoteImage(user.userLabelImageUrl)
    }
}
