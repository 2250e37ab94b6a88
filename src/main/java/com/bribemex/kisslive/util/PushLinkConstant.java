/*
 * Holds the string keys and integer codes used in chat-room push data and room state, as static
 * fields with no methods. Several keys differ from their field names, so the string value, not the
 * field name, is what appears in the data. Seat states are numbered 0 through 3.
 */
package com.bribemex.kisslive.util;

import org.jetbrains.annotations.Nullable;

public class PushLinkConstant {
  public static final String CHAT_ROOM_CONFIG = "chatRoomConfig";
  // 主命令类型
  public static final String command = "command";
  // 子类型
  public static final String type = "type";
  // 主要信息
  public static final String info = "info";
  public static final String gender = "gender";
  //用户昵称
  public static final String nick = "nickName";
  /**
   * The field is named avatar but its key is headImg; likewise nick gives nickName and vipLevel
   * gives vip, so match on the value when reading data.
   */
  public static final String avatar = "headImg";
  public static final String role = "role";
  //用户ID
  public static final String userId = "userId";
  //VIP等级
  public static final String vipLevel = "vip";
  public static final String anchorLevel = "anchorLevel";
  //坐在的麦位
  public static final String seat = "seat";
  public static final String nobility = "nobility";
  //贵族到期日
  public static final String nobilityExpire = "nobilityExpire";
  public static final String isOurUser = "isOurUser";
  public static final String headDressImageUrl = "headDressImageUrl";
  public static final String headDressAnimationUrl = "headDressAnimationUrl";
  public static final String popDressImageUrl = "popDressImageUrl";
  public static final String userLabelImageUrl = "userLabelImageUrl";
  public static final String barrage = "barrage";
  public static final String bombChestSync = "bombChestSync";
  public static final String bombChestSyncV2 = "bombChestSyncV2";
  public static final String mount_id = "mountId";
  public static final String medals = "medals";

  /**
   * These four keys are shortened: userIdentityId is uId and the three family fields are fN, fL
   * and fI, so a lookup spelled with the full name will not find them.
   */
  public static final String userIdentityId = "uId";
  public static final String familyName = "fN";
  public static final String familyLevel = "fL";
  public static final String familyImgUrl = "fI";
  public static final String aguid = "aguid";
  @Nullable
  public static final String videoLive = "videoLive";
  /**
   * roomid here and roomId below differ only in letter case; string keys compare case-sensitively,
   * so they are two separate keys and cannot stand in for each other.
   */
  public static final String roomid = "roomid";
  /**
   * atUserId and at carry the keys mentionedUserId and mentioned, which share no text with the
   * field names.
   */
  public static final String atUserId = "mentionedUserId";
  public static final String at = "mentioned";
  public static final String meetingName = "meetingName";
  public static final String identityIdLevel = "identityIdLevel";
  public static final String roomId = "roomId";
  // 座驾预览地址
  public static final String mountPreview = "mp";
  // 坐驾地址
  public static final String mount_url = "mountUrl";
  public static final String isExpire = "isExpire";
  public static final String BECKONING = "chatRoomBeckoning";
  public static final String admin = "admin";
  /**
   * 房间进场隐身
   */
  public static final String invisibilityJoin = "invisibilityJoin";
  public static final String enterFrom = "enterFrom";
  public static final String seatState = "seatState";
  /**
   * PK_WAIT and PK_ING hold 1 and 2, the same numbers as SEAT_USED and SEAT_LOCKED, so an int
   * alone does not tell which of the two sets it belongs to.
   */
  public static final int PK_WAIT = 1;
  public static final int PK_ING = 2;
  public static final String roomThemeChange = "roomChangeTopic";
  public static final String roomSkinChange = "roomChangeTopicSkin";
  public static final String relationInfo = "relationInfo";
  public static final String MAGIC_GROUP = "magicObject_group";
  public static final String GAME_WHEEL = "wheelObject";
  /**
   * MAGIC_SEAT ends in an underscore, and MAGIC_GROUP is exactly this text followed by group, so
   * both keys start with magicObject_.
   */
  public static final String MAGIC_SEAT = "magicObject_";
  public static final String ONLINE_USER = "onlineUser";
  public static final String CHAT_ROOM_NUM1 = "chat_room_num1";
  public static final String SEAT_NUM_ID = "chatSeatNum";
  public static final String style = "style";
  public static final String receiveLevel = "receiveLevel";
  /**
   * TOTAL_COST_MONEY and TOTAL_COST_MONEY_V2 differ by a single s (totalCostMoney against
   * totalCostsMoney), so a one-letter slip selects the other key.
   */
  public static final String TOTAL_COST_MONEY = "totalCostMoney";
  public static final String TOTAL_COST_MONEY_V2 = "totalCostsMoney";
  public static final String SEAT_RELATION_KEY = "relationKey_";
  public static final String reason = "reason";
  /**
   * 年龄
   */
  public static final String age = "age";
  public static final String identify = "identify";
  public static final String sVipLevel = "sVip";

  public static final String mount_nick_name_color = "mountNickNameColor";
  public static final String mount_type = "mountType";
  public static final String mountParam = "mountParam";
  public static final String mount_in_room_color = "mountInRoomColor";
  public static final String roomOutPkData = "roomOutPkData";
  /**
   * The in-room pair carries a new prefix (newRoomInPkData, newRoomInPkInfo) while the out-of-room
   * pair does not, so all four keys are distinct.
   */
  public static final String roomInPkData = "newRoomInPkData";
  public static final String roomOutPkInfo = "roomOutPkInfo";
  public static final String roomInPkInfo = "newRoomInPkInfo";
  public static final String isOwnOrder = "isOwnOrder";
  public static final String player = "player_";
  public static final String SEAT_CP_AND_FRIEND_RELATION_INFO_KEY = "relationListKey_";
  public static final String env = "env";
  public static final String barrageFree = "barrageFree";
  public static final String isClub = "isClub";
  public static final String isUserMember = "isUserMember";
  public static final String sendTextType = "sendTextType";
  /**
   * These two sizes are not final, so they are shared mutable state: a write from anywhere changes
   * the value every later reader sees.
   */
  public static int seat_size_normal = 144;
  public static int pk_size_normal = 132;
  /**
   * SEAT_NUM_NONE lies far outside the seat state codes 0 to 3 below, so it cannot collide with
   * any of them.
   */
  public static final int SEAT_NUM_NONE = 99999;
  public static final int SEAT_EMPTY = 0; // 空麦位状态
  public static final int SEAT_USED = 1; // 已占用状态
  public static final int SEAT_LOCKED = 2; // 座位已锁定
  /**
   * SEAT_GONE is 3, the last of the four seat states numbered 0 through 3.
   */
  public static final int SEAT_GONE = 3;
  /**
   * Both env values equal their own field names, env_product and env_test, and differ from the key
   * env itself.
   */
  public static final String env_product = "env_product"; // 当前是正式环境
  public static final String env_test = "env_test"; // 当前是测试环境
}
