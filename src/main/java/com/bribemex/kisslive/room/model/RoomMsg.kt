/*
 * RoomMsg is one entry of a chat-room message list that a multi-type list adapter draws by view
 * type. Each constructor copies the sender, text, attachment and, for NIM messages, the message
 * type, from a ChatRoomMessage or from explicit arguments. parseMap then fills the sender's
 * profile and decoration fields from a string-keyed map: the message's remote extension, or a
 * customData JSON string decoded by GsonManager. The boolean flags and inviteGameType are not set
 * by any constructor, so they must be assigned after construction. getItemType reads the
 * attachment's class and those fields in a fixed order to choose a view type.
 */
package com.bribemex.kisslive.room.model

import android.text.TextUtils

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment
import com.bribemex.kisslive.nim.chatroom.module.ErrorAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelMorePlayerWantJoinAttachment
import com.bribemex.kisslive.nim.chatroom.module.GameWheelWinnerAttachment
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.MagicGiftAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesAddAttachment
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesReceiveAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomImageMixedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomPkR2RWillStart
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomTypeChangedAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserBanAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserKickAttachment
import com.bribemex.kisslive.nim.chatroom.module.RoomUserMuteMessageAttachment
import com.bribemex.kisslive.nim.session.extension.CustomAttachment
import com.bribemex.kisslive.util.StringUtil
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

import com.google.gson.reflect.TypeToken

import com.chad.library.adapter.base.entity.MultiItemEntity

class RoomMsg :
  MultiItemEntity {
  /**
   * View types returned by getItemType; the adapter pairs each value with a layout, so a value
   * must stay unique. No constant here uses 8 or 16.
   */
  companion object {
    const val MSG_TYPE_INVISIBILITY: Int = 0 //隐身进场消息
    const val MSG_TYPE_GIFT: Int = 1 //送礼消息
    const val MSG_TYPE_EMOJI: Int = 2 //表情消息
    const val MSG_TYPE_UNKNOWN: Int = 3
    const val MSG_TYPE_NORMAL: Int = 4
    const val MSG_TYPE_DEFAULT: Int = 5
    const val MSG_TYPE_ENTER: Int = 6
    const val MSG_TYPE_ATTENTION: Int = 7 //关注房间
    const val MSG_TYPE_TREASURE_GIFT_GUIDE: Int = 9//开出传说礼物 引导送礼
    const val MSG_TYPE_WHEEL_MORE_PLAYER_WANT_JOIN: Int = 10//转盘更多玩家参与提示
    const val MSG_TYPE_WHEEL_WINNER: Int = 11//转盘中奖提示
    const val MSG_TYPE_RED_ENVELOPES_RECEIVE: Int = 12//收到红包
    const val MSG_TYPE_BECKONING_IS_NOT_OPEN: Int = 13
    const val MSG_TYPE_ROOM_ANNOUNCEMENT: Int = 14//房间公告
    const val MSG_TYPE_ROOM_GREETING: Int = 15//房间打招呼
    const val MSG_TYPE_IMAGE: Int = 17//图片消息
    const val MSG_TYPE_USER_MUTE_MESSAGE: Int = 18//房间内用户禁言
    const val MSG_TYPE_USER_KICK: Int = 19//房间内用户被踢
    const val MSG_TYPE_USER_BAN: Int = 20//房间内用户被禁止
    const val MSG_TYPE_ROOM_TYPE_CHANGED: Int = 21//房间类型改变
    const val MSG_TYPE_ROOM_IMAGE_MIXED: Int = 22//房间 图文消息
    const val MSG_TYPE_ROOM_WARM_UP: Int = 23//房间预热
    const val MSG_TYPE_DOMINO_INVITE: Int = 24//邀请后游戏房间
    const val MSG_TYPE_ROOM_THEME_CHANGED: Int = 25
    const val MSG_TYPE_ROOM_PK_R2R_WILL_START: Int = 26
    const val MSG_TYPE_SEND_RED_PACKET: Int = 27//发送红包
  }

  /**
   * Typed Any so it can hold either a NIM attachment or a CustomAttachment; getItemType branches
   * on its runtime class.
   */
  var attachment: Any? = null
  var fromAccount: String? = null
  var content: String? = null
  var imageUrl: String? = null   //图片的 Url
  var imageThumbUrl: String? = null   //图片的 缩略图 Url
  /**
   * Only the ChatRoomMessage constructors set this; getItemType needs it to equal
   * MsgTypeEnum.image before an ImageAttachment counts as an image.
   */
  var type: MsgTypeEnum? = null
  var userId: String? = null
  var nickName: String? = null
  var avatar: String? = null
  var medals: List<MedalEntity>? = null
  var vip: Int = 0
  var sVipLevel: Int = 0
  /**
   * Nullable but starts at 0; parseMap always overwrites it when the map is non-empty.
   */
  var nobility: Int? = 0
  /**
   * parseMap changes this only for a non-empty value, so an earlier value survives an empty or
   * missing key.
   */
  var isOurUser: String? = null
  var sex: String? = null
  /**
   * Stays 18 unless the extension map has an "age" key.
   */
  var age: Int = 18
  var roomId: String? = null
  var role: String? = null
  var isClub: String? = null
  var sendTextType: String? = null
  var mountId: String? = null
  var mountUrl: String? = null
  var mountType: String? = null
  var mountInRoomColor: String? = null
  var mountNickNameColor: String? = null
  var isEnterMessage: Boolean = false
  var isVipEnterMessage: Boolean = false
  var enterFrom: String? = null
  /**
   * For another user's enter message, a non-blank value makes getItemType return
   * MSG_TYPE_INVISIBILITY.
   */
  var invisibilityJoin: String? = null
  var isTreasureGiftGuideMessage: Boolean = false//开出传说礼物 引导送礼消息
  var gameTableType: String? = null//游戏房间类型
  var groupId: String? = null
  var inviteFromNickName: String? = null
  var inviteFromIdentity: Int? = null
  var tableId: String? = null//游戏房间编号
  var activityId: String? = null
  var at: String? = null
  var atUserId: String? = null
  var seatsNum: Int = 0
  /**
   * Non-blank means a game invite; getItemType then returns MSG_TYPE_DOMINO_INVITE if no earlier
   * branch matched.
   */
  var inviteGameType: String = ""
  var rewardGoldsJson: String = ""
  var headImageList: List<String> = ArrayList()
  var warmUpDescription: String? = null
  var warmUpName: String? = null
  var translation: String? = null//翻译
  var status: String? = null
  var warmUpStartTime: Long? = null
  /**
   * Filled from "barrageFree" when present, otherwise from "barrage".
   */
  var danmaku: Int = 0 //弹幕开关
  var identityIdLevel: Int = 0
  var anchorLevel: Int = 0
  var canSubscription: Boolean = false
  var isBeckoningIsNotOpen: Boolean = false
  var isUserMember: String? = null
  var isExpire: String? = null
  var popDressImageUrl: String? = null//气泡框
  var officialImg: String? = null
  var receiveLevel: Int = 0
  var isRoomAnnouncement: Boolean = false//是否是房间公告
  var userLabelImageUrl: String? = null
  var isGreeting: Boolean = false//是否是房间打招呼
  var familyName: String? = null
  var familyLevel: String? = null
  var familyImgUrl: String? = null
  var userIdentityId: String? = null
  var msgSendStatus: Int = 0
  var msgSendStatusByLocal: Int = 0
  var msgSendStatusBean: EventSendImgOrVideoMsgStatus? = null
  /**
   * Empty unless built from a ChatRoomMessage, where it takes the message uuid.
   */
  var msgId: String = ""
  var isWarmUp: Boolean = false
  // The animation a Ludo seat plays for this message and its extra: the Ludo title, or the
  // comma-joined emoji results.
  var svgaImg: String? = null
  var extra: String? = null

  /**
   * A key read without a containsKey check is always reassigned, even when the key is absent. A
   * guarded key keeps the field's earlier value or default when absent.
   */
  private fun parseMap(map: Map<String, Any>?) {
    // A null or empty map leaves every field as it is, so a message with no extension keeps its
    // defaults.
    if (map == null || map.isEmpty()) {
      return
    }
    userLabelImageUrl = StringUtil.getStringFromObject(map["userLabelImageUrl"])
    nickName = StringUtil.getStringFromObject(map["nickName"])
    vip = StringUtil.getIntFromObject(map["vip"])
    // "sVip" takes priority over "svipLevel"; with neither key, sVipLevel keeps its value.
    if (map.containsKey("sVip")) {
      sVipLevel = StringUtil.getIntFromObject(map["sVip"])
    } else if (map.containsKey("svipLevel")) {
      sVipLevel = StringUtil.getIntFromObject(map["svipLevel"])
    }
    nobility = StringUtil.getIntFromObject(map["nobility"])
    val isOurUserStr: String? = StringUtil.getStringFromObject(map["isOurUser"])
    // An empty or missing "isOurUser" never clears a value that is already set.
    if (!TextUtils.isEmpty(isOurUserStr)) {
      isOurUser = isOurUserStr
    }
    anchorLevel = StringUtil.getIntFromObject(map["anchorLevel"])
    isUserMember = StringUtil.getStringFromObject(map["isUserMember"])
    isExpire = StringUtil.getStringFromObject(map["isExpire"])
    roomId = StringUtil.getStringFromObject(map["roomId"])
    role = StringUtil.getStringFromObject(map["role"])
    isClub = StringUtil.getStringFromObject(map["isClub"])
    // Example: a map with both barrageFree=1 and barrage=0 sets danmaku to 1, because the second
    // key is never read.
    if (map.containsKey("barrageFree")) {
      danmaku = StringUtil.getIntFromObject(map["barrageFree"])
    } else if (map.containsKey("barrage")) {
      danmaku = StringUtil.getIntFromObject(map["barrage"])
    }
    sendTextType = StringUtil.getStringFromObject(map["sendTextType"])
    mountId = StringUtil.getStringFromObject(map["mountId"])
    mountUrl = StringUtil.getStringFromObject(map["mountUrl"])
    mountType = StringUtil.getStringFromObject(map["mountType"])
    mountInRoomColor = StringUtil.getStringFromObject(map["mountInRoomColor"])
    mountNickNameColor = StringUtil.getStringFromObject(map["mountNickNameColor"])
    enterFrom = StringUtil.getStringFromObject(map["enterFrom"])
    if (map.containsKey("mentioned")) {
      at = StringUtil.getStringFromObject(map["mentioned"])
    }

    if (map.containsKey("mentionedUserId")) {
      atUserId = StringUtil.getStringFromObject(map["mentionedUserId"])
    }

    if (map.containsKey("gender")) {
      sex = StringUtil.getStringFromObject(map["gender"])
    }
    if (map.containsKey("age")) {
      age = StringUtil.getIntFromObject(map["age"])
    }
    if (map.containsKey("headImg")) {
      avatar = StringUtil.getStringFromObject(map["headImg"])
    }
    if (map.containsKey("identityIdLevel")) {
      identityIdLevel = StringUtil.getIntFromObject(map["identityIdLevel"])
    }
    // The value is turned into a string and parsed as a JSON list of MedalEntity. Any parse or
    // cast exception is printed and medals keeps its earlier value, so the other keys are still
    // read.
    if (map.containsKey("medals")) {
      try {
        val json = map["medals"]
        this.medals =
          GsonManager.parseJson2List(
            json?.toString(),
            object : TypeToken<ArrayList<MedalEntity?>?>() {
            }.type
          ) as ArrayList<MedalEntity>
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    }
    if (map.containsKey("popDressImageUrl")) {
      popDressImageUrl = StringUtil.getStringFromObject(map["popDressImageUrl"])
    }
    if (map.containsKey("receiveLevel")) {
      this.receiveLevel = StringUtil.getIntFromObject(map["receiveLevel"])
    }
    if (map.containsKey("officialImg")) {
      this.officialImg = StringUtil.getStringFromObject(map["officialImg"])
    }
    if (map.containsKey("invisibilityJoin")) {
      this.invisibilityJoin = StringUtil.getStringFromObject(map["invisibilityJoin"])
    }
    // Short keys: "fN", "fL" and "fI" fill the family name, level and image, and "uId" fills
    // userIdentityId.
    if (map.containsKey("fN")) {
      this.familyName = StringUtil.getStringFromObject(map["fN"])
    }
    if (map.containsKey("fL")) {
      this.familyLevel = StringUtil.getStringFromObject(map["fL"])
    }
    if (map.containsKey("fI")) {
      this.familyImgUrl = StringUtil.getStringFromObject(map["fI"])
    }
    if (map.containsKey("uId")) {
      this.userIdentityId = StringUtil.getStringFromObject(map["uId"])
    }
  }


  /**
   * The first matching branch wins, so the order sets priority. Example: a message with a
   * GiftAttachment and isEnterMessage=true is MSG_TYPE_GIFT. A message with none of these
   * attachments or flags falls through to MSG_TYPE_NORMAL.
   */
  override fun getItemType(): Int {
    return if (attachment is GiftAttachment) {
      MSG_TYPE_GIFT
    } else if (attachment is MagicGiftAttachment) {
      MSG_TYPE_GIFT
    } else if (attachment is ErrorAttachment) {
      MSG_TYPE_UNKNOWN
    } else if (attachment is EmojiAttachment) {
      MSG_TYPE_EMOJI
    } else if (isEnterMessage) {
      // For the current user's own enter message, the account provider's invisibility setting
      // decides, not the message's invisibilityJoin field.
      if (this.fromAccount == (UserAccountProvider.instance().userId)) {
        if (UserAccountProvider.instance().isInvisibilityJoin) {
          MSG_TYPE_INVISIBILITY
        } else {
          MSG_TYPE_ENTER
        }
      } else {
        if (invisibilityJoin != null && invisibilityJoin!!.isNotBlank()) {
          MSG_TYPE_INVISIBILITY
        } else {
          MSG_TYPE_ENTER
        }
      }
    } else if (isTreasureGiftGuideMessage) {
      MSG_TYPE_TREASURE_GIFT_GUIDE
    } else if (attachment is GameWheelMorePlayerWantJoinAttachment) {
      MSG_TYPE_WHEEL_MORE_PLAYER_WANT_JOIN
    } else if (attachment is GameWheelWinnerAttachment) {
      MSG_TYPE_WHEEL_WINNER
    } else if (attachment is RedEnvelopesReceiveAttachment) {
      MSG_TYPE_RED_ENVELOPES_RECEIVE
    } else if (attachment is RedEnvelopesAddAttachment) {
      MSG_TYPE_SEND_RED_PACKET
    } else if (isBeckoningIsNotOpen) {
      MSG_TYPE_BECKONING_IS_NOT_OPEN
    } else if (isRoomAnnouncement) {
      MSG_TYPE_ROOM_ANNOUNCEMENT
    } else if (isGreeting) {
      MSG_TYPE_ROOM_GREETING
    } else if (isVipEnterMessage) {
      MSG_TYPE_INVISIBILITY
    } else if (!imageUrl.isNullOrBlank() && !imageThumbUrl.isNullOrBlank()) {
      MSG_TYPE_IMAGE
    } else if (type == MsgTypeEnum.image && this.attachment is ImageAttachment) {
      MSG_TYPE_IMAGE
    } else if (attachment is RoomUserMuteMessageAttachment) {
      MSG_TYPE_USER_MUTE_MESSAGE
    } else if (attachment is RoomUserKickAttachment) {
      MSG_TYPE_USER_KICK
    } else if (attachment is RoomUserBanAttachment) {
      MSG_TYPE_USER_BAN
    } else if (attachment is RoomTypeChangedAttachment) {
      MSG_TYPE_ROOM_TYPE_CHANGED
    }  else if (attachment is RoomThemeChangedAttachment) {
      MSG_TYPE_ROOM_THEME_CHANGED
    } else if (attachment is RoomImageMixedAttachment) {
      MSG_TYPE_ROOM_IMAGE_MIXED
    } else if (isWarmUp) {
      MSG_TYPE_ROOM_WARM_UP
    } else if (inviteGameType.isNotBlank()) {
      MSG_TYPE_DOMINO_INVITE
    } else if (attachment is RoomPkR2RWillStart) {
      MSG_TYPE_ROOM_PK_R2R_WILL_START
    }else {
      MSG_TYPE_NORMAL
    }
  }

  /**
   * Leaves every field at its default for callers that set fields directly.
   */
  constructor()

  /**
   * Builds a locally sent image message from explicit URLs. Extra sender data comes from
   * customData as JSON.
   */
  constructor(
    imageUrl: String,
    imageThumbUrl: String,
    fromAccount: String,
    content: String,
    customData: String = ""
  ) {
    this.imageUrl = imageUrl
    this.imageThumbUrl = imageThumbUrl
    this.fromAccount = fromAccount
    this.content = content
    // A parse failure is printed and swallowed; the four fields set above stay set and the others
    // keep their defaults.
    try {
      // A blank customData skips decoding, so no profile fields are filled.
      if (customData.isNotBlank()) {
        val map: HashMap<String, Any> =
          GsonManager.parseJson2Map2(customData, object : TypeToken<HashMap<String, Any>>() {}.type)
        parseMap(map)
      }
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }


  }

  /**
   * Builds a message around a custom attachment, which getItemType later uses to pick the view
   * type.
   */
  constructor(
    attachment: CustomAttachment?,
    fromAccount: String,
    content: String,
    customData: String = ""
  ) {
    // The construction details are logged only while debug logging is on.
    if (DebugLog.logIsOpen) {
      DebugLog.e("YKXWOMWJHUHH", "_")
      DebugLog.e("YKXWOMWJHUHH", "_")
      DebugLog.e("YKXWOMWJHUHH", "构建1条 RoomMsg -->")
      DebugLog.e("YKXWOMWJHUHH", "fromAccount = $fromAccount")
      DebugLog.e("YKXWOMWJHUHH", "content = $content")
      DebugLog.e("YKXWOMWJHUHH", "attachment = ${attachment?.type}")
      DebugLog.e("YKXWOMWJHUHH", "customData = $customData")
    }
    this.attachment = attachment
    this.fromAccount = fromAccount
    this.content = content

    // As in the image constructor, malformed customData is printed and ignored, and the
    // attachment, sender and content stay set.
    try {

      if (customData.isNotBlank()) {
        val map: HashMap<String, Any> =
          GsonManager.parseJson2Map2(customData, object : TypeToken<HashMap<String, Any>>() {}.type)
        parseMap(map)
      }
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }


  }


  /**
   * A null message yields an empty RoomMsg with msgId "". A non-null message must have a non-null
   * uuid, since !! throws otherwise.
   */
  constructor(message: ChatRoomMessage?) {
    if (message != null) {
      msgId = message.uuid!!
      attachment = message.attachment
      content = message.content
      fromAccount = message.fromAccount
      type = message.msgType
      // The sender's profile comes from the message's remote extension, which may be null;
      // parseMap then returns at once.
      parseMap(message.remoteExtension)
    }
  }

  /**
   * Like the single-argument constructor, but the content argument replaces the message's own
   * text.
   */
  constructor(message: ChatRoomMessage?, content: String?) {
    if (message != null) {
      msgId = message.uuid!!
      attachment = message.attachment
      fromAccount = message.fromAccount
      // Example: content "" or null keeps message.content, while content "hi" replaces it.
      this.content = if (TextUtils.isEmpty(content)) message.content else content
      type = message.msgType
      parseMap(message.remoteExtension)
    } else {
      // Without a message, only the given content is kept and every other field keeps its default.
      this.content = content
    }
  }

}
