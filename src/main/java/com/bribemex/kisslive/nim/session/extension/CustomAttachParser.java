/*
 * Converts custom message attachments between a JSON envelope and typed attachment objects. Each
 * envelope is a JSON object with an integer "type" and an optional "data" object. packData builds
 * the envelope for sending, checkType tests a raw string against an expected type, and parse
 * rebuilds an attachment on receipt. parse picks a concrete attachment class from the type, then
 * passes the "data" object to that instance's fromJson, which fills its fields. An unknown type
 * still yields an object, a default placeholder attachment; null comes back when reading the
 * envelope fails before any attachment is created.
 */
package com.bribemex.kisslive.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.chatroom.module.BeRejectAttachment;
import com.bribemex.kisslive.nim.chatroom.module.BurstGiftAnimAttachment;
import com.bribemex.kisslive.nim.chatroom.module.BurstGoldReachesTheStandardAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRedEnvelopeRainStreamerAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomAnnouncementUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomBackgroundAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomClearMsgListAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomCoverUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomDialAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteMicAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteMicResultAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomLudoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMemberLeaveAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageBilliardsInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageDominoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageNewLudoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMessageUmoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomMicMuteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomNameUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomPlayingGameEntranceAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomQueueDataUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatSVipLevelChangeStreamerAttachment;
import com.bribemex.kisslive.nim.chatroom.module.DynamicShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment;
import com.bribemex.kisslive.nim.chatroom.module.FriendMatchGreetAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameDominoFailedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameDominoSettlementAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameWheelCancelAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameWheelMorePlayerWantJoinAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameWheelStageAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GameWheelWinnerAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment;
import com.bribemex.kisslive.nim.chatroom.module.HelloCountAttachment;
import com.bribemex.kisslive.nim.chatroom.module.LocalMicMuteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.MagicGiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.MatchGameAttachment;
import com.bribemex.kisslive.nim.chatroom.module.NewGiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.NewMagicGiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PBalootInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PBilliardsInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PClobberAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PDominoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PGiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PLiarsMasterAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PMonsterCrushAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PNewLudoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PReSendAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PSnakesAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PStoreGiveAwayAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PUmoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.R2RPkStartCountDownAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesAddAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesReceiveAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RedEnvelopesRemoveAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RelationFeedBackAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomAdminChangeAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomBadgeLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomBarrageLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomClosedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomGiftRainAnimAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomImageMixedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomIntoLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomLudoFinishAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomMessageBgLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomNewUpSeatRequestAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomParkingLotUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomPkR2RWillStart;
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomRocketResultAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomSVipChanged;
import com.bribemex.kisslive.nim.chatroom.module.RoomSeatNumUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomSendPermissionsChangeAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomStreamerAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameClosedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomSudGameRoomIdAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeChangedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomThemeLevelUpdateAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomTypeChangedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomUserBanAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomUserKickAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomUserMuteMessageAttachment;
import com.bribemex.kisslive.nim.chatroom.module.StrangerSettingTipAttachment;
import com.bribemex.kisslive.nim.chatroom.module.SweetGreetAttachment;
import com.bribemex.kisslive.nim.chatroom.module.TransferFeedBackAttachment;
import com.bribemex.kisslive.nim.chatroom.module.UserExtAttachment;
import com.bribemex.kisslive.nim.chatroom.module.UserShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfigChangedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeAddDelVideoAttachment;
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeOnOffAttachment;
import com.bribemex.kisslive.nim.chatroom.module.VCRVideoModeVideoPlayStatusChangedAttachment;
import com.bribemex.kisslive.nim.chatroom.module.WebShareAttachment;
import com.bribemex.kisslive.util.TopLevelKt;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Implements the NIM SDK's MsgAttachmentParser contract: parse is given the JSON text of a custom
 * attachment and returns the MsgAttachment built from it. The two static helpers share the
 * envelope layout with parse and with CustomAttachment.toJson, so all of them must agree on the
 * key names below.
 */
public class CustomAttachParser implements MsgAttachmentParser
{
    /**
     * Envelope key for the integer type id. checkType and parse read it and packData writes it, so
     * renaming it here changes all three at once.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Envelope key for the payload object. packData writes it only when there is data, and parse
     * reads it as a JSONObject that may be null.
     */
    private static final String KEY_DATA = "data";

    /**
     * Returns true when json parses and its "type" value equals type, and false on any failure
     * rather than throwing. fastjson's getIntValue returns 0 for a missing key, so an envelope
     * without "type" matches type 0. For example, checkType(0, "{}") is true and checkType(5,
     * "{}") is false.
     */
    public static boolean checkType(int type, String json)
    {
        boolean result = false;
        try
        {
            // Malformed text throws here. A null result would throw on the next line. Either way
            // control reaches the catch, and result keeps its initial false.
            JSONObject object = JSON.parseObject(json);
            if (type == object.getIntValue(KEY_TYPE))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            // The exception is only printed. A caller therefore cannot tell a parse failure from a
            // plain type mismatch, since both return false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the envelope text for an outgoing attachment. CustomAttachment.toJson calls it with
     * the subclass's packData() result. Example: type 7 with data {"a":1} gives an object holding
     * type 7 and that data object. With null data the "data" key is left out, giving just
     * {"type":7}.
     */
    public static String packData(int type, JSONObject data)
    {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // Leaving the key out instead of storing null means parse later reads a null payload.
        // fromJson then skips parsing and leaves the attachment's fields at their defaults.
        if (data != null)
        {
            object.put(KEY_DATA, data);
        }
        // Serialises the envelope to JSON text. That text is the form parse and checkType read
        // back.
        return object.toString();
    }

    /**
     * Rebuilds a typed attachment from a received envelope. It parses the string, reads type and
     * data, creates one instance per type in the switch, then calls fromJson(data) once on it. If
     * an exception occurs before an instance is assigned, null is returned. If the exception
     * occurs inside fromJson, the already created instance is returned with whatever fields were
     * filled before the failure.
     */
    @Override
    public MsgAttachment parse(String json)
    {
        // Starting at null makes any failure before the switch return null.
        CustomAttachment attachment = null;
        try
        {
            // Same failure modes as in checkType: malformed text throws, and a null object throws
            // on the next line. Both leave attachment null.
            JSONObject object = JSON.parseObject(json);
            // A missing "type" key reads as 0 and is then switched on like any other value.
            int type = object.getIntValue(KEY_TYPE);
            // Null when the envelope has no "data". It is passed on unchanged to fromJson, which
            // then does nothing.
            JSONObject data = object.getJSONObject(KEY_DATA);
            // map the message type to its attachment class
            switch (type)
            {
                // Each branch only constructs an empty instance and reads no payload. Fields are
                // filled later by the single fromJson call after the switch. Supporting a new type
                // therefore takes one case here plus a class implementing parseData and packData.
                case CustomAttachmentType.helloCount:
                    attachment = new HelloCountAttachment();
                    break;

                case CustomAttachmentType.strangerSettingTip:
                    attachment = new StrangerSettingTipAttachment();
                    break;
                case CustomAttachmentType.beRejected:
                    attachment = new BeRejectAttachment();
                    break;
                case CustomAttachmentType.inviteMic:
                    attachment = new ChatRoomInviteMicAttachment();
                    break;
                case CustomAttachmentType.inviteMicResult:
                    attachment = new ChatRoomInviteMicResultAttachment();
                    break;
                case CustomAttachmentType.roomAnnouncementUpdate:
                    attachment = new ChatRoomAnnouncementUpdateAttachment();
                    break;
                case CustomAttachmentType.roomCoverUpdate:
                    attachment = new ChatRoomCoverUpdateAttachment();
                    break;
                case CustomAttachmentType.VCR_MEMBER_LEAVE:
                    attachment = new ChatRoomMemberLeaveAttachment();
                    break;
                case CustomAttachmentType.chatRoomBackground:
                    attachment = new ChatRoomBackgroundAttachment();
                    break;
                case CustomAttachmentType.roomNameUpdate:
                    attachment = new ChatRoomNameUpdateAttachment();
                    break;
                case CustomAttachmentType.roomInvite:
                    attachment = new ChatRoomInviteAttachment();
                    break;
                case CustomAttachmentType.ChatRoomDial:
                    attachment = new ChatRoomDialAttachment();
                    break;
                case CustomAttachmentType.CHAT_ROOM_QUEUE_DATA_UPDATE:
                    attachment = new ChatRoomQueueDataUpdateAttachment();
                    break;
                case CustomAttachmentType.streamer:
                    attachment = new RoomStreamerAttachment();
                    break;
                case CustomAttachmentType.VCR_CLEAR_MSG_LIST:
                    attachment = new ChatRoomClearMsgListAttachment();
                    break;
                case CustomAttachmentType.micMute:
                    attachment = new ChatRoomMicMuteAttachment();
                    break;

                case CustomAttachmentType.roomShare:
                    attachment = new RoomShareAttachment();
                    break;
                case CustomAttachmentType.userShare:
                    attachment = new UserShareAttachment();
                    break;
                case CustomAttachmentType.webShare:
                    attachment = new WebShareAttachment();
                    break;
                case CustomAttachmentType.dynamicShare:
                    attachment = new DynamicShareAttachment();
                    break;
                case CustomAttachmentType.gift:
                    attachment = new GiftAttachment();
                    break;

                case CustomAttachmentType.NEW_GIFT:
                    attachment = new NewGiftAttachment();
                    break;

                case CustomAttachmentType.giftGroup:
                    attachment = new GiftGroupAttachment();
                    break;
                case CustomAttachmentType.magicGift:
                    attachment = new MagicGiftAttachment();
                    break;

                case CustomAttachmentType.NEW_MAGIC_GIFT:
                    attachment = new NewMagicGiftAttachment();
                    break;

                case CustomAttachmentType.gameWheelStage:
                    attachment = new GameWheelStageAttachment();
                    break;
                case CustomAttachmentType.gameWheelCancel:
                    attachment = new GameWheelCancelAttachment();
                    break;
                case CustomAttachmentType.gameWheelMorePlayerWantJoin:
                    attachment = new GameWheelMorePlayerWantJoinAttachment();
                    break;
                case CustomAttachmentType.gameWheelWinner:
                    attachment = new GameWheelWinnerAttachment();
                    break;

                case CustomAttachmentType.burstGoldReachesTheStandard:
                    attachment = new BurstGoldReachesTheStandardAttachment();
                    break;

                case CustomAttachmentType.burstGiftView:
                    attachment = new BurstGiftAnimAttachment();
                    break;

                case CustomAttachmentType.redEnvelopesAdd:
                    attachment = new RedEnvelopesAddAttachment();
                    break;
                case CustomAttachmentType.redEnvelopesRemove:
                    attachment = new RedEnvelopesRemoveAttachment();
                    break;
                case CustomAttachmentType.redEnvelopesReceive:
                    attachment = new RedEnvelopesReceiveAttachment();
                    break;

                case CustomAttachmentType.roomLevelUpdate:
                    attachment = new RoomLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomBadgeLevelUpdate:
                    attachment = new RoomBadgeLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomMessageBgLevelUpdate:
                    attachment = new RoomMessageBgLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomIntoMessageUpdate:
                    attachment = new RoomIntoLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomThemeLevelUpdate:
                    attachment = new RoomThemeLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomBarrageLevelUpdate:
                    attachment = new RoomBarrageLevelUpdateAttachment();
                    break;
                case CustomAttachmentType.roomParkingLotUpdate:
                    attachment = new RoomParkingLotUpdateAttachment();
                    break;
                case CustomAttachmentType.roomSeatNumUpdate:
                    attachment = new RoomSeatNumUpdateAttachment();
                    break;

                case CustomAttachmentType.roomUserMuteMessage:
                    attachment = new RoomUserMuteMessageAttachment();
                    break;

                case CustomAttachmentType.roomUserKickOut:
                    attachment = new RoomUserKickAttachment();
                    break;

                case CustomAttachmentType.roomUserBan:
                    attachment = new RoomUserBanAttachment();
                    break;
                case CustomAttachmentType.roomSendPermissionsChange:
                    attachment = new RoomSendPermissionsChangeAttachment();
                    break;

                case CustomAttachmentType.roomAdminChange:
                    attachment = new RoomAdminChangeAttachment();
                    break;

                case CustomAttachmentType.roomClosed:
                    attachment = new RoomClosedAttachment();
                    break;

                case CustomAttachmentType.userExt:
                    attachment = new UserExtAttachment();
                    break;

                case CustomAttachmentType.NEW_UP_SEAT_REQUEST:
                    attachment = new RoomNewUpSeatRequestAttachment();
                    break;

                case CustomAttachmentType.relationInvite:
                    attachment = new RelationInviteAttachment();
                    break;

                case CustomAttachmentType.imageMixed:
                    attachment = new RoomImageMixedAttachment();
                    break;

                case CustomAttachmentType.roomLudoInvite:
                    attachment = new ChatRoomLudoInviteAttachment();
                    break;

                case CustomAttachmentType.roomLudoFinish:
                    attachment = new RoomLudoFinishAttachment();
                    break;

                case CustomAttachmentType.roomTypeChanged:
                    attachment = new RoomTypeChangedAttachment();
                    break;

                case CustomAttachmentType.sudGameRoomId:
                    attachment = new RoomSudGameRoomIdAttachment();
                    break;

                case CustomAttachmentType.sudGameClosed:
                    attachment = new RoomSudGameClosedAttachment();
                    break;

                case CustomAttachmentType.rocketAnim:
                    attachment = new RoomRocketAttachment();
                    break;

                case CustomAttachmentType.rocketAnimResult:
                    attachment = new RoomRocketResultAttachment();
                    break;

                case CustomAttachmentType.emoji:
                    attachment = new EmojiAttachment();
                    break;

                case CustomAttachmentType.chatMessageNewLudoInvite:
                    attachment = new ChatRoomMessageNewLudoInviteAttachment();
                    break;

                case CustomAttachmentType.sVipChanged:
                    attachment = new RoomSVipChanged();
                    break;

                // Matched by a literal value rather than a CustomAttachmentType constant. Java
                // rejects duplicate case labels, so no named constant in this switch can share
                // this value without a compile error.
                case 268:
                    attachment = new ChatRoomPlayingGameEntranceAttachment();
                    break;

                case CustomAttachmentType.chatMessageBilliardsInvite:
                    attachment = new ChatRoomMessageBilliardsInviteAttachment();
                    break;

                case CustomAttachmentType.chatMessageDominoInvite:
                    attachment = new ChatRoomMessageDominoInviteAttachment();
                    break;

                case CustomAttachmentType.redEnvelopeRain:
                    attachment = new ChatRedEnvelopeRainAttachment();
                    break;

                case CustomAttachmentType.redEnvelopeRainStreamer:
                    attachment = new ChatRedEnvelopeRainStreamerAttachment();
                    break;

                case CustomAttachmentType.gurBanAnimation:
                    attachment = new ChatGurBanAnimationAttachment();
                    break;

                case CustomAttachmentType.chatMessageUmoInvite:
                    attachment = new ChatRoomMessageUmoInviteAttachment();
                    break;

                // 277 and 279 are literal labels as well. They must stay distinct from every
                // constant label in this switch, or the class will not compile.
                case 277:
                    attachment = new R2RPkStartCountDownAttachment();
                    break;
                case 279:
                    attachment = new RoomPkR2RWillStart();
                    break;

                case CustomAttachmentType.relationFeedBack:
                    attachment = new RelationFeedBackAttachment();
                    break;

                case CustomAttachmentType.transferFeedBack:
                    attachment = new TransferFeedBackAttachment();
                    break;

                case CustomAttachmentType.roomNewLudoInvite:
                    attachment = new P2PNewLudoInviteAttachment();
                    break;

                case CustomAttachmentType.roomBilliardsInvite:
                    attachment = new P2PBilliardsInviteAttachment();
                    break;

                case CustomAttachmentType.roomDominoInvite:
                    attachment = new P2PDominoInviteAttachment();
                    break;
                case CustomAttachmentType.roomUmoInvite:
                    attachment = new P2PUmoInviteAttachment();
                    break;

                case CustomAttachmentType.dominoSettlement:
                    attachment = new GameDominoSettlementAttachment();
                    break;

                case CustomAttachmentType.P2PReSendMsg:
                    attachment = new P2PReSendAttachment();
                    break;

                case CustomAttachmentType.friendMatchGreet:
                    attachment = new FriendMatchGreetAttachment();
                    break;

                case CustomAttachmentType.sweetGreet:
                    attachment = new SweetGreetAttachment();
                    break;

                case CustomAttachmentType.dominoGameFailed:
                    attachment = new GameDominoFailedAttachment();
                    break;

                case CustomAttachmentType.p2pGift:
                    attachment = new P2PGiftAttachment();
                    break;

                case CustomAttachmentType.roomThemeChanged:
                    attachment = new RoomThemeChangedAttachment();
                    break;

                case CustomAttachmentType.sVipLevelChanged:
                    attachment = new ChatSVipLevelChangeStreamerAttachment();
                    break;

                case CustomAttachmentType.storeGiveAway:
                    attachment = new P2PStoreGiveAwayAttachment();
                    break;

                case CustomAttachmentType.roomBalootInvite:
                    attachment = new P2PBalootInviteAttachment();
                    break;

                case CustomAttachmentType.VCR_VIDEO_MODE_ADD_DEL_VIDEO:
                    attachment = new VCRVideoModeAddDelVideoAttachment();
                    break;

                case CustomAttachmentType.VCR_VIDEO_MODE_ON_OFF:
                    attachment = new VCRVideoModeOnOffAttachment();
                    break;

                case CustomAttachmentType.VCR_VIDEO_MODE_VIDEO_PLAY_STATUS_CHANGED:
                    attachment = new VCRVideoModeVideoPlayStatusChangedAttachment();
                    break;

                case CustomAttachmentType.VCR_TURNOFF_SOUND_ANIM:
                    attachment = new VCRTurnOffSoundAnimConfigChangedAttachment();
                    break;

                case CustomAttachmentType.VCR_LOCAL_MIC_MUTE:
                    attachment = new LocalMicMuteAttachment();
                    break;

                case CustomAttachmentType.roomSnakesInvite:
                    attachment = new P2PSnakesAttachment();
                    break;

                case CustomAttachmentType.roomLiarsMasterInvite:
                    attachment = new P2PLiarsMasterAttachment();
                    break;

                case CustomAttachmentType.roomMonsterInvite:
                    attachment = new P2PMonsterCrushAttachment();
                    break;

                case CustomAttachmentType.ROOM_GIFT_RAIN:
                    attachment = new RoomGiftRainAnimAttachment();
                    break;

                case CustomAttachmentType.roomClobberInvite:
                    attachment = new P2PClobberAttachment();
                    break;

                case CustomAttachmentType.MATCH_GAME:
                    attachment = new MatchGameAttachment();
                    break;

                // Reached for any type without a case, including 0 from a missing "type" key. The
                // toast, written in Chinese, reports a chat room message parse error to
                // investigate, together with the numeric type. A DefaultCustomAttachment is then
                // used, so the message still gets a non-null attachment instead of failing.
                default:
                    TopLevelKt.toastDebug("聊天室消息解析异常，需排查("+type+")");
                    attachment = new DefaultCustomAttachment();
                    break;
            }

            // Runs for every branch, including default, and data may be null here. An exception
            // thrown by a subclass's parseData reaches the catch below after attachment has
            // already been set.
            attachment.fromJson(data);
        }
        catch (Exception e)
        {
            // The exception is printed and swallowed, so a bad payload never propagates to the
            // SDK. The caller sees either null or a partly filled attachment.
            e.printStackTrace();
        }
        // Returned through the MsgAttachment interface. The concrete class is the one chosen in
        // the switch.
        return attachment;
    }
}
