/*
 * Keeps the MMKV key names used across the app and a few small helpers built on those stores and
 * caches. The lucky-box config is written as a JSON string under keyLuckyBoxConfig and parsed back
 * with GsonManager, so save and get must agree on that key and on the
 * RespClientConfig.LuckyBoxConfig type. The CP helpers pick between the signed-in user's
 * mountParam in CommonInfoProvider and a room member's mountParam in RoomMemberCache.
 */
package com.bribemex.kisslive.util

import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.bean.resp.RespClientConfig
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/** 房间座位数量key */
const val roomSeatNumCacheTag = "roomSeatNumCacheTag"
const val roomAnimWallpaperCacheTag = "roomAnimWallpaperCacheTag"
const val roomStaticWallpaperCacheTag = "roomStaticWallpaperCacheTag"
const val roomThemeCacheTag = "roomThemeCacheTag"

const val ringIvGoneNetIsTrue = "ringIvGoneNetIsTrue"

/** 用户当前所在房间id */
const val userRoomId = "userRoomId"
const val areaCountryTag = "area_cache_country"
const val areaCodeTag = "area_cache_code"

/*获取赠送礼物的时间*/
const val sendedGift = "sendedGift"

/*获取赠送礼物的超时时长*/
const val giftRequestInterval = "gift_request_interval"

const val sendEmailCountDownList = "sendEmailCountDownList"

const val sendEmailCountDown = "sendEmailCountDown"

const val gm = "user_gm"

const val guidePopupEntranceHideTag = "guidePopupEntranceHideTag"
const val guidePopupEntranceCountTimestampFirst = "guidePopupEntranceCountTimestampFirst"
const val guidePopupEntranceCountTimestampSecond = "guidePopupEntranceCountTimestampSecond"
const val successPopupEntranceCountTimestampFirst = "successPopupEntranceCountTimestampFirst"
const val successPopupEntranceCountTimestampSecond = "successPopupEntranceCountTimestampSecond"
const val thirdPopupEntranceCountTimestampSecond = "thirdPopupEntranceCountTimestampSecond"
const val guidePopupEntranceTag = "guidePopupEntranceTag"
const val guidePopupEntranceSchedule = "guidePopupEntranceSchedule"

const val ipCountryId = "ipCountryId_ipCountryId"

const val domainList = "domainList"

const val taskRewardShowSwitchTag = "taskRewardShowSwitchTag"
/**
 * The "1" suffix makes a separate key, so taskRewardShowSwitchTag and taskRewardShowSwitchTag1
 * hold independent values; the same holds for the two taskRewardDataTag keys.
 */
const val taskRewardShowSwitchTag1 = "taskRewardShowSwitchTag1"

const val taskRewardDataTag = "taskRewardDataTag"
const val taskRewardDataTag1 = "taskRewardDataTag1"

const val familyName = "familyName"

const val familyImgUrl = "familyImgUrl"

const val familyLevel = "familyLevel"

const val loginAccountList = "loginAccountList"

const val googleReCaptchaUrl = "newGoogleReCaptchaUrl"
const val chuanYinRechargeUrlTag = "chuanYinRechargeUrlTag"
const val autoShowRoomGuide = "autoShowRoomGuide"
const val autoShowLotteryDialog = "autoShowLotteryDialog"
const val autoShowLotteryDialogDayLimit = "autoShowLotteryDialogDayLimit"
const val hideLotteryGuideEntrance = "hideLotteryGuideEntrance"
const val itemsConfigHasRed = "itemsConfigHasRed"

const val pkR2RIsAllowHear = "pkR2RIsAllowHear"
const val pkR2RIsInvite = "pkR2RIsInvite"
const val showPkR2RRedPointTag = "showPkR2RRedPointTag"

// 上麦引导相关MMKV key
const val onSeatGuideSwitchTag = "onSeatGuideSwitchTag"
const val onSeatTaskLimitTag = "onSeatTaskLimitTag"
const val onSeatTaskDayLimitTag = "onSeatTaskDayLimitTag"
const val userChangePhoneLimitDayTag = "userChangePhoneLimitDayTag"
const val userChangeEmailLimitDayTag = "userChangeEmailLimitDayTag"

const val showInvitationCodeLayout = "showInvitationCodeLayout"

// 百顺配置
const val baiShunConfig = "baiShunConfig"

const val RechargeReceiveDialogTag = "RechargeReceiveDialogTag"
const val FirstRechargeGuideDialogDataTag = "FirstRechargeGuideDialogDataTag"
/**
 * Of all keys here, only this one is read and written by code in this file, through
 * saveLuckyBoxConfig and getLuckyBoxConfig.
 */
const val keyLuckyBoxConfig = "keyLuckyBoxConfig"


fun saveLuckyBoxConfig(resp: RespClientConfig.LuckyBoxConfig) {
    // The config is stored as its JSON text, not as an object, so getLuckyBoxConfig must parse it
    // back with the same class.
    MMKVUtil.getInstance().encodePrimitive(
        keyLuckyBoxConfig, GsonManager.parseBean2Json(
            resp
        )
    )
}

fun getLuckyBoxConfig(): RespClientConfig.LuckyBoxConfig? {
    val jsonStr = MMKVUtil.getInstance().decodePrimitive(
        keyLuckyBoxConfig,
        String::class.java
    )
    // A null read is replaced by an empty string before parsing, so the parser never receives
    // null; the cast throws ClassCastException if the stored value under this key is not a String.
    return GsonManager.parseJson2Bean(
        jsonStr as String? ?: "",
        RespClientConfig.LuckyBoxConfig::class.java
    )
}


/**
 * 获取 CP 信息的 Map
 * @param selfCp 是否是自己的 CP，true: 从缓存获取自己的 CP 信息, false: 从房间成员缓存中获取指定成员的 CP 信息
 * @param userId 成员 ID，仅当 selfCp 为 false 时有效，默认值为空字符串
 * @return CP 信息的 Map，key 为 CP 标识符，value 为 CP 标识符的值
 */
fun getCpHeadMap(selfCp: Boolean, userId: String = ""): Map<String, String> {
    // Both branches yield a non-null Map. For example, selfCp = true with no local mountParam
    // returns an empty map, and selfCp = false ignores the local data and uses only userId.
    return if (selfCp) {
        getCpHeadMapFromLocal() ?: mutableMapOf()
    } else {
        getCpHeadMapFromRoomCache(userId)
    }

}


/**
 * 从房间缓存获取用户 CP 信息
 */
fun getCpHeadMapFromRoomCache(userId: String): Map<String, String> {
    // The lookup is scoped to the room currently held by RoomDataCenter. A member missing from
    // that room's cache, or a member with no mountParam, gives an empty map.
    return RoomMemberCache.getInstance()
        .getMember(RoomDataCenter.getInstance().roomId, userId)?.mountParam ?: mutableMapOf()
}

/**
 * 从本地缓存获取用户 CP 信息
 */
fun getCpHeadMapFromLocal(): Map<String, String>? {
    // Returns the shared mountParam as is, so it may be null; getCpHeadMap turns null into an
    // empty map.
    return CommonInfoProvider.mountParam
}
