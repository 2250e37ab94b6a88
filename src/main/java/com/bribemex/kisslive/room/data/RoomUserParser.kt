/*
 * Builds the app's RoomUser from two sources: a chat-room member from the NetEase NIM SDK, and a
 * RoomOnLineUser response bean. For NIM members the fixed fields are copied first, then the
 * free-form extension map adds more attributes. Some extension keys fill a field only while it is
 * still empty, so the order of these steps decides which value wins. The online-user path is a
 * direct field copy plus an enter time shifted by RoomDataCenter's differTime. Each call returns a
 * new RoomUser, and the parser keeps no state of its own.
 */
package com.bribemex.kisslive.room.data

import android.text.TextUtils
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.net.bean.resp.RoomOnLineUser
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.model.MedalEntity
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.chatroom.constant.MemberType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

class RoomUserParser private constructor() {
    companion object {
        @get:JvmName("instance")
        val instance: RoomUserParser by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RoomUserParser()
        }

        @JvmStatic
        fun getInstance() = instance
    }


    /**
     * Null account, avatar, nick and roomId become empty strings, which lets the empty checks in
     * parseExtentInfo fill them later. A missing memberType gives role "0"; otherwise role is the
     * type's numeric value as text.
     */
    fun parseFromChatRoomMember(outMember: ChatRoomMember): RoomUser {
        val user = RoomUser()
        user.userId = outMember.account ?: ""
        user.headImg = outMember.avatar ?: ""
        user.enterTime = outMember.enterTime
        user.inBlackList = outMember.isInBlackList
        user.isMuted = outMember.isMuted
        user.isOnline = outMember.isOnline
        user.isValid = outMember.isValid
        user.nickName = outMember.nick ?: ""
        user.roomId = outMember.roomId ?: ""
        val memberType: MemberType? = outMember.memberType
        user.role = (memberType?.value ?: 0).toString()
        user.updateTime = outMember.updateTime

        val extentInfo = outMember.extension

        // Skipped for a null or empty extension; the fields only the extension supplies then keep
        // RoomUser's defaults.
        if (extentInfo != null && extentInfo.isNotEmpty()) {
            parseExtentInfo(outMember.extension, user)
        }
        return user
    }

    /**
     * Three rules are mixed here. headImg, gender, age, nickName and the head-dress URLs are set
     * only while still empty. The mount fields and isOurUser are set only when the parsed value is
     * non-empty. The other keys overwrite whenever they are present, and vip and svipLevel are
     * assigned even when their key is absent, taking whatever StringUtil returns for a missing
     * value.
     */
    private fun parseExtentInfo(map: Map<String, Any?>, user: RoomUser) {

        if (map.containsKey("userLabelImageUrl")) {
            val labelImageUrl = StringUtil.getStringFromObject(map["userLabelImageUrl"])
            user.userLabelImageUrl = labelImageUrl
        }

        if (TextUtils.isEmpty(user.headImg) && map.containsKey("headImg")) {
            user.headImg = StringUtil.getStringFromObject(map["headImg"])
        }
        if (TextUtils.isEmpty(user.gender) && map.containsKey("gender")) {
            user.gender = StringUtil.getStringFromObject(map["gender"])
        }
        if (TextUtils.isEmpty(user.age) && map.containsKey("age")) {
            user.age = StringUtil.getStringFromObject(map["age"])
        }
        // Example: a null SDK nick becomes "" above, so a "nickName" entry replaces it here; a
        // non-empty SDK nick is kept.
        if (TextUtils.isEmpty(user.nickName) && map.containsKey("nickName")) {
            user.nickName = StringUtil.getStringFromObject(map["nickName"])
        }
        user.vip = StringUtil.getStringFromObject(map["vip"])

        user.svipLevel = StringUtil.getIntFromObject(map["sVip"])

        val mountId = StringUtil.getStringFromObject(map["mountId"])
        if (!TextUtils.isEmpty(mountId)) {
            user.mountId = mountId
        }
        val mountUrl = StringUtil.getStringFromObject(map["mountUrl"])
        if (!TextUtils.isEmpty(mountUrl)) {
            user.mountUrl = mountUrl
        }
        val mountType = StringUtil.getStringFromObject(map["mountType"])
        if (!TextUtils.isEmpty(mountType)) {
            user.mountType = mountType
        }

        val mountInRoomColor = StringUtil.getStringFromObject(map["mountInRoomColor"])
        if (!TextUtils.isEmpty(mountInRoomColor)) {
            user.mountInRoomColor = mountInRoomColor
        }
        val mountNickNameColor = StringUtil.getStringFromObject(map["mountNickNameColor"])
        if (!TextUtils.isEmpty(mountNickNameColor)) {
            user.mountNickNameColor = mountNickNameColor
        }

        val isOurUser = StringUtil.getStringFromObject(map["isOurUser"])
        if (!TextUtils.isEmpty(isOurUser)) {
            user.isOurUser = isOurUser
        }
        if (TextUtils.isEmpty(user.headDressAnimationUrl) && map.containsKey("headDressAnimationUrl")) {
            user.headDressAnimationUrl = StringUtil.getStringFromObject(map["headDressAnimationUrl"])
        }

        if (TextUtils.isEmpty(user.headDressImageUrl) && map.containsKey("headDressImageUrl")) {
            user.headDressImageUrl = StringUtil.getStringFromObject(map["headDressImageUrl"])
        }

        if (map.containsKey("nobility")) {
            user.nobility = StringUtil.getIntFromObject(map["nobility"])
        }

        if (map.containsKey("identityIdLevel")) {
            user.identityIdLevel = StringUtil.getIntFromObject(map["identityIdLevel"])
        }

        if (map.containsKey("medals")) {
            try {
                // The value's toString() is parsed as a JSON list of MedalEntity; a parse failure
                // is printed and medals keeps its previous value.
                user.medals = GsonManager.parseJson2List(map["medals"]?.toString(), object : TypeToken<ArrayList<MedalEntity?>?>() {}.type) as ArrayList<MedalEntity>?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (map.containsKey("receiveLevel")) {
            user.receiveLevel = StringUtil.getIntFromObject(map["receiveLevel"])
        }

        if (map.containsKey("officialImg")) {
            user.officialImg = StringUtil.getStringFromObject(map["officialImg"])
        }

        if (map.containsKey("relationInfo")) {
            // No try surrounds this parse, so an exception thrown by GsonManager here is not
            // caught in this method.
            user.relationInfo = GsonManager.parseJson2Bean(StringUtil.getStringFromObject(map["relationInfo"]), RelationInfoSimplify::class.java)
        }

        if (map.containsKey("mountParam")) {
            try {
                // Parsed from the value's toString() into a string map; on failure the stack trace
                // is printed and mountParam is left as it was.
                user.mountParam = GsonManager.parseJson2Map2(map["mountParam"]?.toString(), object : TypeToken<HashMap<String?, String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 家族隐身相关
        if (map.containsKey("invisibilityJoin")) {
            user.invisibilityJoin = StringUtil.getStringFromObject(map["invisibilityJoin"])
        }
        if (map.containsKey("fN")) {
            user.familyName = StringUtil.getStringFromObject(map["fN"])
        }
        if (map.containsKey("fL")) {
            user.familyLevel = StringUtil.getStringFromObject(map["fL"])
        }
        if (map.containsKey("fI")) {
            user.familyImgUrl = StringUtil.getStringFromObject(map["fI"])
        }

        if (map.containsKey("mp")) {
            user.mountPreview = StringUtil.getStringFromObject(map["mp"])
        }


    }


    /**
     * Copies fields straight from outMember, with no fallback to empty strings; mount, medal,
     * family and relation data are not set and keep RoomUser's defaults.
     */
    fun parseFromOnLineUser(roomId: String?, outMember: RoomOnLineUser): RoomUser {
        val user = RoomUser()
        user.userLabelImageUrl = outMember.userLabelImageUrl
        user.userId = outMember.userId
        user.headImg = outMember.headImg
        // Example: a local clock of 1,700,000 ms and a differTime of 300 give an enterTime of
        // 1,700,300.
        user.enterTime = System.currentTimeMillis() + RoomDataCenter.instance.differTime
        user.nickName = outMember.nickName
        user.roomId = roomId
        user.role = outMember.role
        user.mountPreview = outMember.mountPreview
        user.nobility = outMember.nobility
        user.officialImg = outMember.officialImg
        user.gender = outMember.gender
        user.identityIdLevel = outMember.identityIdLevel
        user.vip = outMember.vip
        user.age = outMember.age
        user.receiveLevel = outMember.receiveLevel
        user.isMicMuted = outMember.isMicMuted
        return user
    }
}
