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
 * Parser for custom NIM message attachments. Every payload is a JSON object with an integer "type"
 * that selects the attachment class, plus an optional "data" object that is handed to that class.
 * packData below builds the same shape, so the two key names must stay identical on both sides.
 */
public class CustomAttachParser implements MsgAttachmentParser
{
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    /**
     * Reports whether json carries the given type code. Any failure while reading, including null
     * or non-JSON input, is printed and yields false rather than throwing.
     */
    public static boolean checkType(int type, String json)
    {
        boolean result = false;
        try
        {
            JSONObject object = JSON.parseObject(json);
            // getIntValue gives 0 when the "type" key is missing, so checkType(0, json) is true
            // for any object that has no type.
            if (type == object.getIntValue(KEY_TYPE))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the wire form. For example, packData(10, {"id":5}) gives an object with "type" 10 and
     * "data" {"id":5}. A null data leaves the "data" key out entirely. parse then passes null to
     * fromJson, which skips parseData.
     */
    public static String packData(int type, JSONObject data)
    {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null)
        {
            object.put(KEY_DATA, data);
        }
        return object.toString();
    }

    /**
     * Called with each custom attachment string. The result is null when the outer JSON cannot be
     * read, because the attachment is still unset when the exception is caught. An unrecognised
     * type still yields a DefaultCustomAttachment, not null.
     */
    @Override
    public MsgAttachment parse(String json)
    {
        CustomAttachment attachment = null;
        try
        {
            JSONObject object = JSON.parseObject(json);
            int type = object.getIntValue(KEY_TYPE);
            // "data" may be absent, giving null here. fromJson accepts null and leaves the
            // attachment's fields at their defaults.
            JSONObject data = object.getJSONObject(KEY_DATA);
            // map the message type to its attachment class
            switch (type)
            {
                case -4:
                    attachment = new HelloCountAttachment();
                    break;

                case -2:
                    attachment = new StrangerSettingTipAttachment();
                    break;
                case -3:
                    attachment = new BeRejectAttachment();
                    break;
                case 81:
                    attachment = new ChatRoomInviteMicAttachment();
                    break;
                case 82:
                    attachment = new ChatRoomInviteMicResultAttachment();
                    break;
                case 90:
                    attachment = new ChatRoomAnnouncementUpdateAttachment();
                    break;
                case 91:
                    attachment = new ChatRoomCoverUpdateAttachment();
                    break;
                case 308:
                    attachment = new ChatRoomMemberLeaveAttachment();
                    break;
                case 78:
                    attachment = new ChatRoomBackgroundAttachment();
                    break;
                case 110:
                    attachment = new ChatRoomNameUpdateAttachment();
                    break;
                case 111:
                    attachment = new ChatRoomInviteAttachment();
                    break;
                case 39:
                    attachment = new ChatRoomDialAttachment();
                    break;
                case 302:
                    attachment = new ChatRoomQueueDataUpdateAttachment();
                    break;
                case 41:
                    attachment = new RoomStreamerAttachment();
                    break;
                case 310:
                    attachment = new ChatRoomClearMsgListAttachment();
                    break;
                case 112:
                    attachment = new ChatRoomMicMuteAttachment();
                    break;

                case 113:
                    attachment = new RoomShareAttachment();
                    break;
                case 114:
                    attachment = new UserShareAttachment();
                    break;
                case 115:
                    attachment = new WebShareAttachment();
                    break;
                case 116:
                    attachment = new DynamicShareAttachment();
                    break;
                case 10:
                    attachment = new GiftAttachment();
                    break;

                // 305 and 304 map to separate classes from 10 and 12, so each pair of codes stays
                // decodable on its own. Dropping either case sends that code to the default
                // branch.
                case 305:
                    attachment = new NewGiftAttachment();
                    break;

                case 40:
                    attachment = new GiftGroupAttachment();
                    break;
                case 12:
                    attachment = new MagicGiftAttachment();
                    break;

                case 304:
                    attachment = new NewMagicGiftAttachment();
                    break;

                case 200:
                    attachment = new GameWheelStageAttachment();
                    break;
                case 201:
                    attachment = new GameWheelCancelAttachment();
                    break;
                case 202:
                    attachment = new GameWheelMorePlayerWantJoinAttachment();
                    break;
                case 203:
                    attachment = new GameWheelWinnerAttachment();
                    break;

                case 257:
                    attachment = new BurstGoldReachesTheStandardAttachment();
                    break;

                case 258:
                    attachment = new BurstGiftAnimAttachment();
                    break;

                case 210:
                    attachment = new RedEnvelopesAddAttachment();
                    break;
                case 211:
                    attachment = new RedEnvelopesRemoveAttachment();
                    break;
                case 212:
                    attachment = new RedEnvelopesReceiveAttachment();
                    break;

                case 215:
                    attachment = new RoomLevelUpdateAttachment();
                    break;
                case 216:
                    attachment = new RoomBadgeLevelUpdateAttachment();
                    break;
                case 217:
                    attachment = new RoomMessageBgLevelUpdateAttachment();
                    break;
                case 218:
                    attachment = new RoomIntoLevelUpdateAttachment();
                    break;
                case 219:
                    attachment = new RoomThemeLevelUpdateAttachment();
                    break;
                case 220:
                    attachment = new RoomBarrageLevelUpdateAttachment();
                    break;
                case 221:
                    attachment = new RoomParkingLotUpdateAttachment();
                    break;
                case 222:
                    attachment = new RoomSeatNumUpdateAttachment();
                    break;

                case 230:
                    attachment = new RoomUserMuteMessageAttachment();
                    break;

                case 231:
                    attachment = new RoomUserKickAttachment();
                    break;

                case 232:
                    attachment = new RoomUserBanAttachment();
                    break;
                case 299:
                    attachment = new RoomSendPermissionsChangeAttachment();
                    break;

                case 298:
                    attachment = new RoomAdminChangeAttachment();
                    break;

                case 296:
                    attachment = new RoomClosedAttachment();
                    break;

                case 300:
                    attachment = new UserExtAttachment();
                    break;

                case 301:
                    attachment = new RoomNewUpSeatRequestAttachment();
                    break;

                case 254:
                    attachment = new RelationInviteAttachment();
                    break;

                case 253:
                    attachment = new RoomImageMixedAttachment();
                    break;

                // Room and P2P variants of the same game use separate codes and classes, for
                // example 252 and 267 here against 266 for P2P ludo, and 270 against 269 for
                // billiards. Choose the code that matches the class prefix, not just the game.
                case 252:
                    attachment = new ChatRoomLudoInviteAttachment();
                    break;

                case 251:
                    attachment = new RoomLudoFinishAttachment();
                    break;

                case 240:
                    attachment = new RoomTypeChangedAttachment();
                    break;

                case 290:
                    attachment = new RoomSudGameRoomIdAttachment();
                    break;

                case 291:
                    attachment = new RoomSudGameClosedAttachment();
                    break;

                case 288:
                    attachment = new RoomRocketAttachment();
                    break;

                case 289:
                    attachment = new RoomRocketResultAttachment();
                    break;

                case 61:
                    attachment = new EmojiAttachment();
                    break;

                case 267:
                    attachment = new ChatRoomMessageNewLudoInviteAttachment();
                    break;

                case 284:
                    attachment = new RoomSVipChanged();
                    break;

                case 268:
                    attachment = new ChatRoomPlayingGameEntranceAttachment();
                    break;

                case 270:
                    attachment = new ChatRoomMessageBilliardsInviteAttachment();
                    break;

                case 260:
                    attachment = new ChatRoomMessageDominoInviteAttachment();
                    break;

                case 271:
                    attachment = new ChatRedEnvelopeRainAttachment();
                    break;

                case 272:
                    attachment = new ChatRedEnvelopeRainStreamerAttachment();
                    break;

                case 273:
                    attachment = new ChatGurBanAnimationAttachment();
                    break;

                case 282:
                    attachment = new ChatRoomMessageUmoInviteAttachment();
                    break;

                case 277:
                    attachment = new R2RPkStartCountDownAttachment();
                    break;
                case 279:
                    attachment = new RoomPkR2RWillStart();
                    break;

                case 256:
                    attachment = new RelationFeedBackAttachment();
                    break;

                case 283:
                    attachment = new TransferFeedBackAttachment();
                    break;

                case 266:
                    attachment = new P2PNewLudoInviteAttachment();
                    break;

                case 269:
                    attachment = new P2PBilliardsInviteAttachment();
                    break;

                case 261:
                    attachment = new P2PDominoInviteAttachment();
                    break;
                case 281:
                    attachment = new P2PUmoInviteAttachment();
                    break;

                case 262:
                    attachment = new GameDominoSettlementAttachment();
                    break;

                case -101:
                    attachment = new P2PReSendAttachment();
                    break;

                case 117:
                    attachment = new FriendMatchGreetAttachment();
                    break;

                case 118:
                    attachment = new SweetGreetAttachment();
                    break;

                case 263:
                    attachment = new GameDominoFailedAttachment();
                    break;

                case 8:
                    attachment = new P2PGiftAttachment();
                    break;

                case 264:
                    attachment = new RoomThemeChangedAttachment();
                    break;

                case 286:
                    attachment = new ChatSVipLevelChangeStreamerAttachment();
                    break;

                case 287:
                    attachment = new P2PStoreGiveAwayAttachment();
                    break;

                case 293:
                    attachment = new P2PBalootInviteAttachment();
                    break;

                case 312:
                    attachment = new VCRVideoModeAddDelVideoAttachment();
                    break;

                case 314:
                    attachment = new VCRVideoModeOnOffAttachment();
                    break;

                case 313:
                    attachment = new VCRVideoModeVideoPlayStatusChangedAttachment();
                    break;

                case 315:
                    attachment = new VCRTurnOffSoundAnimConfigChangedAttachment();
                    break;

                case 316:
                    attachment = new LocalMicMuteAttachment();
                    break;

                case 317:
                    attachment = new P2PSnakesAttachment();
                    break;

                case 318:
                    attachment = new P2PLiarsMasterAttachment();
                    break;

                case 319:
                    attachment = new P2PMonsterCrushAttachment();
                    break;

                case 320:
                    attachment = new RoomGiftRainAnimAttachment();
                    break;

                case 321:
                    attachment = new P2PClobberAttachment();
                    break;

                case 322:
                    attachment = new MatchGameAttachment();
                    break;

                // An unmatched code shows a debug toast containing the code. It then falls back to
                // DefaultCustomAttachment, so the message still gets a non-null attachment. Any
                // code whose case is removed ends up here.
                default:
                    TopLevelKt.toastDebug("聊天室消息解析异常，需排查("+type+")");
                    attachment = new DefaultCustomAttachment();
                    break;
            }

            // This runs for every branch, the default included. If it throws, the catch below
            // still returns the instance created above, possibly only partly filled.
            attachment.fromJson(data);
        }
        catch (Exception e)
        {
            // Exceptions are printed and not rethrown, so parse always returns normally, possibly
            // with null.
            e.printStackTrace();
        }
        return attachment;
    }
}
