/*
 * Holds one room participant's profile, seat, mute and decoration state. Equality and hashing use
 * userId alone, so sets and maps treat two objects with the same id as one user. Sorting puts
 * higher nobility first, then higher VIP level, then earlier enterTime, with userId breaking any
 * remaining tie. Derived getters turn the string fields seat, seatState and vip into numbers with
 * fallbacks, and choose the voice uid from shortId or aguid according to IMManager.isTIM(). Nested
 * enums map roles, join types and join error codes to their string or integer wire values.
 */
package com.bribemex.kisslive.room.model

import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import java.io.Serializable

class RoomUser : Serializable, Comparable<RoomUser> {
    var userId = ""
    var shortId: String? = null
    var roomId: String? = null
    var seat: String? = null
    var seatState: String? = null
    var role: String? = null
    var isMicMuted = false
    var isMutedByAdmin = false
    var isMuted = false
    var isMute = false
    var isLocalMute = false
    var sendGiftSelected = false
    // The same flag under the name the gift dialog uses.
    var isSendGiftSelected: Boolean
        get() = sendGiftSelected
        @JvmName("setIsSendGiftSelected") set(value) { sendGiftSelected = value }
    var gender: String? = null
    var age: String? = null
    var nickName: String? = null
    var headImg: String? = null
    var identityIdBackGroundLevel = 0
    var vip: String? = null
    var svipLevel = 0
    var mountInRoomColor: String? = null
    var mountNickNameColor: String? = null
    var isOnline = false
    var inBlackList = false
    var receiveLevel = 0
    var userIdentityId = ""
    var identityIdLevel = 0
    var nobility = 0
    var familyLevel: String? = null
    var familyName: String? = null
    var familyImgUrl: String? = null
    var officialImg: String? = null
    var pkInATeam = false
    var pkInBTeam = false
    var rippleUrl: String? = null
    var profileBackground: String? = null
    var profileForeground: String? = null
    var version: String? = null
    var aguid: String? = null
    val vipLevel: Int
        get() = vip?.toIntOrNull() ?: 0
    var userLabelImageUrl: String = ""

    var cpUserInfo: CPUserInfo? = null

    var invisibilityJoin: String? = null//隐身进房状态

    var isAttention: String? = null

    /**
     * 标识是否为自己用户
     */
    var isOurUser: String? = null

    var mountUrl: String? = null
    var mountPreview: String? = null
    var mountType: String? = null
    var mountParam: Map<String, String>? = null //礼物\\坐骑信息

    var mountId: String? = null

    var enterTime: Long = 0
    var updateTime: Long = 0
    var isValid = false

    var medals: List<MedalEntity>? = null

    var relationInfo: RelationInfoSimplify? = null

    var headDressImageUrl: String? = null
    var headDressAnimationUrl: String? = null

    /**
     * 进房的瞬间用户邀请此用户的成员身份
     */
    var inviteFromIdentity: Int? = null

    /**
     * 进房的瞬间用户邀请此用户的成员昵称
     */
    var inviteFromNickName: String? = null

    var applySeatNum: Int? = null

    var weekRanking: Int = -1

    /**
     * Hashes userId only, in line with equals.
     */
    override fun hashCode(): Int {
        return userId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null, and any object whose class is not exactly RoomUser, compares unequal.
        if (other?.javaClass != RoomUser::class.java) {
            return false
        }
        val user = other as RoomUser?
        // 根据实际业务需求,比较更多属性, 这里直接比较id
        return userId == user!!.userId
    }

    /**
     * 按身份级别来排序
     */
    override fun compareTo(other: RoomUser): Int {
        // In an ascending sort, higher nobility comes first: nobility 3 against 1 returns -1.
        if (nobility > other.nobility) {
            return -1
        } else if (nobility < other.nobility) {
            return 1
        }

        // This is only reached when nobility is equal; VIP 5 against 2 returns -1, so higher VIP
        // is listed earlier.
        if (vipLevel > other.vipLevel) {
            return -1
        } else if (vipLevel < other.vipLevel) {
            return 1
        }

        // An equal enterTime falls to userId, so only the same user compares as 0.
        val byTime = enterTime.compareTo(other.enterTime)
        // Within the same rank, the earlier entrant sorts first, so enterTime 100 comes before
        // 200.
        return if (byTime != 0) byTime else userId.compareTo(other.userId)
    }

    val agoraUID: String?
        get() = if (IMManager.isTIM()) {
            shortId
        } else {
            aguid
        }

    val seatNum: Int
        get() = seat?.toIntOrNull() ?: -99

    val seatStateInt: Int
        get() = seatState?.toIntOrNull() ?: 0

    enum class RoleType(val value: String) {
        UNKNOWN("-1000"),
        NORMAL("0"),
        CREATOR("1"),
        ADMIN("2"),
        MEMBER("4")
    }

    enum class JoinErrorCode(val value: Int) {
        NEED_PASSWORD(32213),
        WRONG_PASSWORD(32211),
        BE_BLACKLISTED(21190),
        JOIN_ROOM_DEVICE_ERR(32219),
        OPEN_ROOM_DEVICE_ERR(32220),
        ROOM_IS_BANNED(21186),
        INVITATION_HAS_EXPIRED(32200)
    }

    enum class JoinType(val value: String) {
        FIRST_OPEN("0"), OPEN("1"), JOIN("2"), RETURN("3")
    }
}
