/*
 * Wraps the chat-room HTTP endpoints as static helpers that each return an RxJava Observable.
 * Every public helper builds a new request bean and copies its arguments into the bean's options,
 * often turning booleans into "1"/"2" strings or 1/0 numbers. It then gets a ChatRoomService proxy
 * from the inherited default Retrofit instance, calls the matching POST method and composes the
 * result with RxSchedulersHelper.threadOnIOMain(). No fields are kept between calls, so this class
 * puts no order on its helpers; any order such as verifying before joining is left to callers.
 * Retrofit makes the request only when the returned Observable is subscribed, not when the helper
 * is called.
 */
package com.bribemex.kisslive.net.apis;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.ChatRoomAsyncData;
import com.bribemex.kisslive.model.RedEnvelopesResult;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqApplySeat;
import com.bribemex.kisslive.net.bean.req.ReqBeckoningSwitch;
import com.bribemex.kisslive.net.bean.req.ReqBuyRoomPrivate;
import com.bribemex.kisslive.net.bean.req.ReqChannelName;
import com.bribemex.kisslive.net.bean.req.ReqChatRoomVideoControlPlayBack;
import com.bribemex.kisslive.net.bean.req.ReqChatRoomVideoGetPlayInfo;
import com.bribemex.kisslive.net.bean.req.ReqChatRoomVideoHotList;
import com.bribemex.kisslive.net.bean.req.ReqChatRoomVideoManage;
import com.bribemex.kisslive.net.bean.req.ReqChatRoomVideoPlayList;
import com.bribemex.kisslive.net.bean.req.ReqClearPublicChat;
import com.bribemex.kisslive.net.bean.req.ReqClearRoomBeckoning;
import com.bribemex.kisslive.net.bean.req.ReqDeleteBackground;
import com.bribemex.kisslive.net.bean.req.ReqDeleteRoomBackground;
import com.bribemex.kisslive.net.bean.req.ReqExchangeSeat;
import com.bribemex.kisslive.net.bean.req.ReqFeedbackSeatInvite;
import com.bribemex.kisslive.net.bean.req.ReqGetChatRoomListOnlineUser;
import com.bribemex.kisslive.net.bean.req.ReqGetChatRoomQueueInfo;
import com.bribemex.kisslive.net.bean.req.ReqGetKickOutList;
import com.bribemex.kisslive.net.bean.req.ReqGetRoomInvitationInfo;
import com.bribemex.kisslive.net.bean.req.ReqGiftListData;
import com.bribemex.kisslive.net.bean.req.ReqGmLock;
import com.bribemex.kisslive.net.bean.req.ReqInChatRoom;
import com.bribemex.kisslive.net.bean.req.ReqInvitationInRoom;
import com.bribemex.kisslive.net.bean.req.ReqInviteSeat;
import com.bribemex.kisslive.net.bean.req.ReqJoinChatRoom;
import com.bribemex.kisslive.net.bean.req.ReqJoinRoomClub;
import com.bribemex.kisslive.net.bean.req.ReqKickMic;
import com.bribemex.kisslive.net.bean.req.ReqKickedIdentityId;
import com.bribemex.kisslive.net.bean.req.ReqLuckyGiftResult;
import com.bribemex.kisslive.net.bean.req.ReqMuteSeat;
import com.bribemex.kisslive.net.bean.req.ReqOnSeat;
import com.bribemex.kisslive.net.bean.req.ReqOnSeatTaskDone;
import com.bribemex.kisslive.net.bean.req.ReqOpenRoomWheel;
import com.bribemex.kisslive.net.bean.req.ReqOperationInvitationJoinClub;
import com.bribemex.kisslive.net.bean.req.ReqPlayMusic;
import com.bribemex.kisslive.net.bean.req.ReqQueryRoomBackGroundList;
import com.bribemex.kisslive.net.bean.req.ReqReceiveRedEnvelopes;
import com.bribemex.kisslive.net.bean.req.ReqRedEnvelopeId;
import com.bribemex.kisslive.net.bean.req.ReqRedEnvelopesRank;
import com.bribemex.kisslive.net.bean.req.ReqRemoveRoomClubMember;
import com.bribemex.kisslive.net.bean.req.ReqRoomAttention;
import com.bribemex.kisslive.net.bean.req.ReqRoomClubMemberList;
import com.bribemex.kisslive.net.bean.req.ReqRoomClubMemberListQuery;
import com.bribemex.kisslive.net.bean.req.ReqRoomContribute;
import com.bribemex.kisslive.net.bean.req.ReqRoomGameList;
import com.bribemex.kisslive.net.bean.req.ReqRoomId;
import com.bribemex.kisslive.net.bean.req.ReqRoomIds;
import com.bribemex.kisslive.net.bean.req.ReqRoomInfoUpdate;
import com.bribemex.kisslive.net.bean.req.ReqRoomManager;
import com.bribemex.kisslive.net.bean.req.ReqRoomOtherData;
import com.bribemex.kisslive.net.bean.req.ReqRoomPwd;
import com.bribemex.kisslive.net.bean.req.ReqRoomTag;
import com.bribemex.kisslive.net.bean.req.ReqRoomTerminalRoomPk;
import com.bribemex.kisslive.net.bean.req.ReqRoomTypeSetting;
import com.bribemex.kisslive.net.bean.req.ReqRoomUpdateConfig;
import com.bribemex.kisslive.net.bean.req.ReqRoomVerifyJoin;
import com.bribemex.kisslive.net.bean.req.ReqSendBurst;
import com.bribemex.kisslive.net.bean.req.ReqSendExpression;
import com.bribemex.kisslive.net.bean.req.ReqSendGifts;
import com.bribemex.kisslive.net.bean.req.ReqSendIMMessage;
import com.bribemex.kisslive.net.bean.req.ReqSendProps;
import com.bribemex.kisslive.net.bean.req.ReqSendRedEnvelopes;
import com.bribemex.kisslive.net.bean.req.ReqSendRoomInvitationInfo;
import com.bribemex.kisslive.net.bean.req.ReqSetVideoMode;
import com.bribemex.kisslive.net.bean.req.ReqTerminalKickOut;
import com.bribemex.kisslive.net.bean.req.ReqToggleSeat;
import com.bribemex.kisslive.net.bean.req.ReqUpdateAdmin;
import com.bribemex.kisslive.net.bean.req.ReqUpdateAllAdmin;
import com.bribemex.kisslive.net.bean.req.ReqUpdateAutoApplySeat;
import com.bribemex.kisslive.net.bean.req.ReqUpdateMute;
import com.bribemex.kisslive.net.bean.req.ReqUpdatePermission;
import com.bribemex.kisslive.net.bean.req.ReqUpdateRoomAnnouncement;
import com.bribemex.kisslive.net.bean.req.ReqUploadRoomBackground;
import com.bribemex.kisslive.net.bean.req.ReqUseBackground;
import com.bribemex.kisslive.net.bean.req.ReqUserId;
import com.bribemex.kisslive.net.bean.req.ReqVCRTurnOffSoundAnimConfig;
import com.bribemex.kisslive.net.bean.req.ReqVCRTurnOffSoundAnimUpdateConfig;
import com.bribemex.kisslive.net.bean.req.ReqWearDress;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RespAgoraMemberList;
import com.bribemex.kisslive.net.bean.resp.RespApplySeat;
import com.bribemex.kisslive.net.bean.resp.RespApplySeatList;
import com.bribemex.kisslive.net.bean.resp.RespAtmosphereSoundList;
import com.bribemex.kisslive.net.bean.resp.RespBuyAllRoomTheme;
import com.bribemex.kisslive.net.bean.resp.RespBuyRoomPrivate;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespChatRoomBeckoningInfo;
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoGetPlayInfo;
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoList;
import com.bribemex.kisslive.net.bean.resp.RespChatRoomVideoManage;
import com.bribemex.kisslive.net.bean.resp.RespCheckRoomPrivate;
import com.bribemex.kisslive.net.bean.resp.RespDressList;
import com.bribemex.kisslive.net.bean.resp.RespExpressionList;
import com.bribemex.kisslive.net.bean.resp.RespGetChatRoomListOnlineUser;
import com.bribemex.kisslive.net.bean.resp.RespGetChatRoomQueueInfo;
import com.bribemex.kisslive.net.bean.resp.RespGetRoomBackground;
import com.bribemex.kisslive.net.bean.resp.RespGetRoomInvitationInfoEntity;
import com.bribemex.kisslive.net.bean.resp.RespGiftListData;
import com.bribemex.kisslive.net.bean.resp.RespInvitationInRoom;
import com.bribemex.kisslive.net.bean.resp.RespJoinRoomClubInfo;
import com.bribemex.kisslive.net.bean.resp.RespKickAgoraResult;
import com.bribemex.kisslive.net.bean.resp.RespKickOutList;
import com.bribemex.kisslive.net.bean.resp.RespLuckyGiftResult;
import com.bribemex.kisslive.net.bean.resp.RespParkingLot;
import com.bribemex.kisslive.net.bean.resp.RespQueryAdmin;
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesRank;
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelopesReceiveRoster;
import com.bribemex.kisslive.net.bean.resp.RespRoomBackgroundList;
import com.bribemex.kisslive.net.bean.resp.RespRoomCloseInfo;
import com.bribemex.kisslive.net.bean.resp.RespRoomClubMemberList;
import com.bribemex.kisslive.net.bean.resp.RespRoomContribute;
import com.bribemex.kisslive.net.bean.resp.RespRoomGameList;
import com.bribemex.kisslive.net.bean.resp.RespRoomInfo;
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData;
import com.bribemex.kisslive.net.bean.resp.RespRoomPopularity;
import com.bribemex.kisslive.net.bean.resp.RespRoomUserManagerText;
import com.bribemex.kisslive.net.bean.resp.RespRoomVerifyJoin;
import com.bribemex.kisslive.net.bean.resp.RespSelectUserInfo;
import com.bribemex.kisslive.net.bean.resp.RespSendBurst;
import com.bribemex.kisslive.net.bean.resp.RespSendGift;
import com.bribemex.kisslive.net.bean.resp.RespSendProp;
import com.bribemex.kisslive.net.bean.resp.RespTerminalKickOut;
import com.bribemex.kisslive.net.bean.resp.RespUpdateAutoApplySeat;
import com.bribemex.kisslive.net.bean.resp.RespVCRTurnOffSoundAnimConfig;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimTypeEnum;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Holds only static helpers and reuses getDefaultRetrofit() from BaseApi, so the base URL,
 * converter and call adapter all come from that shared instance and none are set here. Each helper
 * allocates its own request bean, so two calls in flight never share options objects.
 */
public class ChatRoomApi extends BaseApi {

    /**
     * Retrofit service contract: each method ties one relative POST path to a request bean that
     * the Retrofit converter writes as the body. Methods typed Observable<Object> map the reply to
     * no bean, so callers can only react to success or inspect a generic value. The interface is
     * package-private, so only code in this package can create proxies for it.
     */
    interface ChatRoomService {

        /**
         * Every path here starts with a slash, which makes Retrofit resolve it against the host of
         * the base URL and drop any path segment the base URL carries.
         */
        @POST("/api/chatRoom/getChatRoomInfoPlus")
        Observable<RespRoomInfo> getChatRoomInfo(@Body ReqRoomId reqParams);

        /**
         * This write endpoint pairs with the read above; both use the Plus suffix, and
         * updateRoomInfo sends cover, name, target and announcement together in one body.
         */
        @POST("/api/chatRoom/updateChatRoomInfoPlus")
        Observable<Object> updateRoomInfo(@Body ReqRoomInfoUpdate reqParams);

        /**
         * applySeat and exchangeMic both answer with RespApplySeat, so taking a seat and swapping
         * seats return the same response shape to callers.
         */
        @POST("/api/chatRoom/applySeat")
        Observable<RespApplySeat> applySeat(@Body ReqApplySeat reqParams);

        /**
         * onSeat and offSeat take the same ReqOnSeat body: agreeApplyMic fills userId and both
         * neighbour ids for onSeat, while cancelMic sets only roomId and an optional seatNum for
         * offSeat.
         */
        @POST("/api/chatRoom/onSeat")
        Observable<Object> onSeat(@Body ReqOnSeat reqParams);

        @POST("/api/chatRoom/offSeat")
        Observable<Object> offSeat(@Body ReqOnSeat reqParams);

        /**
         * applyMicUser, outChatRoom and closeChatRoom all take ReqInChatRoom with nothing but the
         * room id, so the path alone decides which action runs.
         */
        @POST("/api/chatRoom/applyMicUser")
        Observable<RespApplySeatList> applySeatList(@Body ReqInChatRoom reqParams);

        @POST("/api/chatRoom/clubInfo")
        Observable<RespJoinRoomClubInfo> getRoomClubJoinInfo(@Body ReqRoomId reqParams);

        @POST("/api/chatRoom/addClub")
        Observable<Object> joinClub(@Body ReqJoinRoomClub reqParams);

        /**
         * removeClub is keyed by a club join id only; unlike addClub it carries no room id.
         */
        @POST("/api/chatRoom/removeClub")
        Observable<Object> removeRoomClubMember(@Body ReqRemoveRoomClubMember reqParams);

        /**
         * clubList and clubListQuery return the same RespRoomClubMemberList; the first pages
         * through members by row range, the second filters by a query string.
         */
        @POST("/api/chatRoom/clubList")
        Observable<RespRoomClubMemberList> getRoomClubMemberList(@Body ReqRoomClubMemberList reqParams);

        @POST("/api/chatRoom/clubListQuery")
        Observable<RespRoomClubMemberList> queryRoomClubMemberList(@Body ReqRoomClubMemberListQuery reqParams);

        @POST("/api/chatRoom/exchangeMic")
        Observable<RespApplySeat> exchangeMic(@Body ReqExchangeSeat reqParams);

        @POST("/api/chatRoom/toggleOnOffSeat")
        Observable<Object> toggleOnOffSeat(@Body ReqToggleSeat reqParams);

        /**
         * Java names and paths do not line up here: micMute() posts to prohibitMic with a per-user
         * ReqUpdateMute, while seatMute() posts to the micMute path with a per-seat ReqMuteSeat.
         */
        @POST("/api/chatRoom/prohibitMic")
        Observable<Object> micMute(@Body ReqUpdateMute reqParams);

        @POST("/api/chatRoom/micMute")
        Observable<Object> seatMute(@Body ReqMuteSeat reqParams);

        /**
         * prohibitWord reuses ReqUpdateMute and the same "1"/"2" status code as prohibitMic; only
         * the path tells chat muting from mic muting.
         */
        @POST("/api/chatRoom/prohibitWord")
        Observable<Object> messageMute(@Body ReqUpdateMute reqParams);

        @POST("/api/chatRoom/outChatRoom")
        Observable<Object> leaveChatRoom(@Body ReqInChatRoom reqParams);

        @POST("/api/chatRoom/closeChatRoom")
        Observable<Object> closeChatRoom(@Body ReqInChatRoom reqParams);

        @POST("/api/chatRoom/queryAdmin")
        Observable<RespQueryAdmin> queryAdmin(@Body ReqRoomId reqParams);

        @POST("/api/chatRoom/updateAdmin")
        Observable<Object> updateAdmin(@Body ReqUpdateAdmin reqParams);

        @POST("/api/chatRoom/updateAllAdmin")
        Observable<Object> updateAllAdmin(@Body ReqUpdateAllAdmin reqParams);

        /**
         * asynchronousData is parsed straight into the model class ChatRoomAsyncData rather than
         * into a Resp bean.
         */
        @POST("/api/chatRoom/asynchronousData")
        Observable<ChatRoomAsyncData> getAsynchronousData(@Body ReqRoomId reqParams);

        @POST("/api/chatRoom/invitationMic")
        Observable<Object> inviteSeat(@Body ReqInviteSeat reqParams);

        @POST("/api/chatRoom/operationMic")
        Observable<Object> feedbackSeatInvite(@Body ReqFeedbackSeatInvite reqParams);

        @POST("/api/chatRoom/getKickOutList")
        Observable<RespKickOutList> getKickOutList(@Body ReqGetKickOutList reqParams);

        @POST("/api/chatRoom/invitationInRoom")
        Observable<RespInvitationInRoom> invitationInRoom(@Body ReqInvitationInRoom reqParams);

        @POST("/api/chatRoom/joinChatRoom")
        Observable<RespChatRoom> joinChatRoom(@Body ReqJoinChatRoom reqParams);

        /**
         * kickOut and kickOffSeat share ReqKickMic; only kickOffRoom fills the kick duration
         * field.
         */
        @POST("/api/chatRoom/kickOut")
        Observable<Object> kickOffRoom(@Body ReqKickMic reqParams);

        @POST("/api/chatRoom/kickOffSeat")
        Observable<Object> kickOffSeat(@Body ReqKickMic reqParams);

        /**
         * specialExpression serves both room and one-to-one expressions; the body is told apart
         * only by whether roomId or userId is filled.
         */
        @POST("/api/expression/specialExpression")
        Observable<Object> sendExpression(@Body ReqSendExpression reqParams);

        /**
         * Takes a bare BaseReqEntity because the expression list needs no room or user argument.
         */
        @POST("/api/expression/getExpression")
        Observable<RespExpressionList> getExpressionList(@Body BaseReqEntity reqParams);

        @POST("/api/chatRoom/dressList")
        Observable<RespDressList> getDressList(@Body ReqRoomId reqParams);

        @POST("/api/gift/list")
        Observable<RespGiftListData> getGiftListData(@Body ReqGiftListData reqParams);

        /**
         * Props go to the pack namespace while gifts go to redPackage, and each returns its own
         * response bean.
         */
        @POST("/api/pack/sendMoreGiftProp")
        Observable<RespSendProp> sendMoreProp(@Body ReqSendProps reqParams);

        @POST("/api/redPackage/sendMoreGift")
        Observable<RespSendGift> sendMoreGift(@Body ReqSendGifts reqParams);

        @POST("/api/chatRoom/updateBeckoningValue")
        Observable<Object> clearBeckoningValue(@Body ReqClearRoomBeckoning reqParams);

        @POST("/api/chatRoom/beckoningSwitch")
        Observable<Object> beckoningSwitch(@Body ReqBeckoningSwitch reqParams);

        @POST("/api/chatRoom/getBeckoningConfigure")
        Observable<RespChatRoomBeckoningInfo> getBeckoningInfo(@Body ReqRoomId reqParams);

        @POST("/api/chatRoom/setVideoMode")
        Observable<Object> setVideoMode(@Body ReqSetVideoMode reqParams);

        @POST("/api/chatRoom/getCarPark")
        Observable<RespParkingLot> getParkingLot(@Body ReqRoomId reqParams);

        /**
         * searchMsg is looked up by sender user id and message id, not by room.
         */
        @POST("/api/redPackage/searchMsg")
        Observable<RespLuckyGiftResult> loadLuckyGiftResult(@Body ReqLuckyGiftResult reqParams);

        /**
         * invitationUserJoinClub reuses ReqUserId with both userId and roomId filled; accountBan
         * uses the same bean with only userId.
         */
        @POST("/api/chatRoom/invitationUserJoinClub")
        Observable<Object> invitationUserJoinClub(@Body ReqUserId reqParams);

        @POST("/api/chatRoom/operationInvitationJoinClub")
        Observable<Object> operationInvitationJoinClub(@Body ReqOperationInvitationJoinClub reqParams);

        @POST("/api/chatRoom/sendRoomInvitation")
        Observable<Object> sendRoomInvitation(@Body ReqSendRoomInvitationInfo reqParams);

        /**
         * Queue info and online users each have their own request bean even though the helpers
         * below fill only roomId in both.
         */
        @POST("/api/chatRoom/getChatRoomQueueInfo")
        Observable<RespGetChatRoomQueueInfo> getChatRoomQueueInfo(@Body ReqGetChatRoomQueueInfo reqParams);

        @POST("/api/chatRoom/listOnlineUser")
        Observable<RespGetChatRoomListOnlineUser> getChatRoomListOnlineUser(@Body ReqGetChatRoomListOnlineUser reqParams);

        /**
         * Takes a bare BaseReqEntity; the sound list depends on no room.
         */
        @POST("/api/chatRoom/ambientSoundEffectsList")
        Observable<RespAtmosphereSoundList> getAtmosphereSoundList(@Body BaseReqEntity baseReqEntity);

        @POST("/api/chatRoom/verifyJoin")
        Observable<RespRoomVerifyJoin> verifyJoin(@Body ReqRoomVerifyJoin reqParams);

        /**
         * batchAttention receives every room id packed into one string field.
         */
        @POST("/api/chatRoom/batchAttention")
        Observable<Object> batchAttention(@Body ReqRoomIds reqParams);

        @POST("/api/chatRoom/chatRoomCloseInfo")
        Observable<RespRoomCloseInfo> getRoomCloseInfo(@Body ReqRoomId reqParams);

        /**
         * lock lives under the user namespace and takes the user id only, so the ban is not tied
         * to any room in the body.
         */
        @POST("/api/user/lock")
        Observable<Object> accountBan(@Body ReqUserId reqParams);

        /**
         * The path segment is written as lowercase chatroom, unlike the other room paths; Retrofit
         * sends it exactly as written, so keep its case when editing.
         */
        @POST("/api/chatroom/gmLock")
        Observable<RespTerminalKickOut> gmLock(@Body ReqGmLock reqParams);

        /**
         * receiveRoster is keyed by red envelope id rather than room id.
         */
        @POST("/api/redEnvelopes/receiveRoster")
        Observable<RespRedEnvelopesReceiveRoster> envelopesReceiveRoster(@Body ReqRedEnvelopeId reqParams);

        @POST("/api/chatRoom/getRoomInvitationInfo")
        Observable<RespGetRoomInvitationInfoEntity> getRoomInvitationInfo(@Body ReqGetRoomInvitationInfo reqParams);

        /**
         * terminalKickOut and gmLock both answer with RespTerminalKickOut.
         */
        @POST("/api/chatRoom/terminalKickOut")
        Observable<RespTerminalKickOut> terminalKickOut(@Body ReqTerminalKickOut reqParams);

        /**
         * closeRoomPwd and openRoomPwd share ReqRoomPwd; only the open call fills pwd.
         */
        @POST("/api/chatRoom/closeRoomPwd")
        Observable<Object> closeRoomPwd(@Body ReqRoomPwd reqParams);

        @POST("/api/chatRoom/openRoomPwd")
        Observable<Object> openRoomPwd(@Body ReqRoomPwd reqParams);

        @POST("/api/redEnvelopes/ranking")
        Observable<RespRedEnvelopesRank> redEnvelopesRank(@Body ReqRedEnvelopesRank reqParams);

        @POST("/api/chatRoom/typeToggle")
        Observable<Object> roomTypeSetting(@Body ReqRoomTypeSetting reqParams);

        /**
         * The mic task reward is claimed under the user namespace while passing a room id.
         */
        @POST("/api/user/claimContinuousMicTaskReward")
        Observable<Object> onSeatTaskDone(@Body ReqOnSeatTaskDone reqParams);

        @POST("/api/chatRoom/updateChatRoomAnnouncement")
        Observable<Object> updateRoomAnnouncement(@Body ReqUpdateRoomAnnouncement reqParams);

        @POST("/api/chatRoom/updateChatRoomTag")
        Observable<Object> updateRoomTag(@Body ReqRoomTag tag);

        @POST("/api/chatRoom/terminalRoomInPk")
        Observable<Object> roomTerminalRoomPk(@Body ReqRoomTerminalRoomPk tag);

        /**
         * One sendMessage endpoint carries both image and video IM messages; msgType in the body
         * tells them apart.
         */
        @POST("/api/user/sendMessage")
        Observable<Object> sendIMMessage(@Body ReqSendIMMessage sendIMMessage);

        /**
         * getEffectConfig and updateEffectConfig read and write the per-room effect switches that
         * chatRoomUpdateEffectConfig keys by enum name.
         */
        @POST("/api/chatRoom/getEffectConfig")
        Observable<RespVCRTurnOffSoundAnimConfig> chatRoomGetEffectConfig(@Body ReqVCRTurnOffSoundAnimConfig sendIMMessage);

        @POST("/api/chatRoom/updateEffectConfig")
        Observable<Object> chatRoomUpdateEffectConfig(@Body ReqVCRTurnOffSoundAnimUpdateConfig sendIMMessage);

        /**
         * The chatRoomVideo endpoints form their own namespace; hotList and playList parse into
         * the same RespChatRoomVideoList.
         */
        @POST("/api/chatRoomVideo/controlPlayBack")
        Observable<Object> chatRoomVideoControlPlayBack(@Body ReqChatRoomVideoControlPlayBack sendIMMessage);

        @POST("/api/chatRoomVideo/getPlayInfo")
        Observable<RespChatRoomVideoGetPlayInfo> chatRoomVideoGetPlayInfo(@Body ReqChatRoomVideoGetPlayInfo sendIMMessage);

        @POST("/api/chatRoomVideo/hotList")
        Observable<RespChatRoomVideoList> chatRoomVideoHotList(@Body ReqChatRoomVideoHotList sendIMMessage);

        @POST("/api/chatRoomVideo/manage")
        Observable<RespChatRoomVideoManage> chatRoomVideoManage(@Body ReqChatRoomVideoManage sendIMMessage);

        @POST("/api/chatRoomVideo/playList")
        Observable<RespChatRoomVideoList> chatRoomVideoPlayList(@Body ReqChatRoomVideoPlayList sendIMMessage);

        /**
         * queryBackground is per room, while queryCustomBackground and payCustomBackground take a
         * bare BaseReqEntity with no room.
         */
        @POST("/api/chatRoom/queryBackground")
        Observable<RespRoomBackgroundList> queryBackgroundList(@Body ReqQueryRoomBackGroundList list);

        @POST("/api/chatRoom/useBackground")
        Observable<Object> useBackground(@Body ReqUseBackground background);

        @POST("/api/chatRoom/queryCustomBackground")
        Observable<RespGetRoomBackground> getRoomBackground(@Body BaseReqEntity background);

        @POST("/api/chatRoom/payCustomBackground")
        Observable<RespBuyAllRoomTheme> payCustomBackground(@Body BaseReqEntity background);

        /**
         * UploadCustomBackground and DeleteCustomBackground start with a capital letter, unlike
         * most paths; they are sent as written.
         */
        @POST("/api/chatRoom/UploadCustomBackground")
        Observable<Object> uploadRoomBackground(@Body ReqUploadRoomBackground background);

        @POST("/api/chatRoom/DeleteCustomBackground")
        Observable<Object> deleteRoomBackground(@Body ReqDeleteRoomBackground background);

        /**
         * deleteBackground and DeleteCustomBackground are separate endpoints with separate beans,
         * one keyed by id and the other by idStr.
         */
        @POST("/api/chatRoom/deleteBackground")
        Observable<Object> deleteBackground(@Body ReqDeleteBackground background);

        /**
         * buyRoomPrivate answers with its own bean while checkRoomPrivate takes only the room id.
         */
        @POST("/api/chatRoom/buyRoomPrivate")
        Observable<RespBuyRoomPrivate> buyRoomPrivate(@Body ReqBuyRoomPrivate back);

        @POST("/api/chatRoom/checkRoomPrivate")
        Observable<RespCheckRoomPrivate> checkRoomPrivate(@Body ReqRoomId back);

        /**
         * checkMusicPermission, dressWear and updatePermissionConfig are parsed into
         * BaseResponseEntity, so callers get only the shared response fields.
         */
        @POST("/api/chatRoom/checkMusicPermission")
        Observable<BaseResponseEntity> checkMusicPermission(@Body ReqPlayMusic back);

        @POST("/api/chatRoom/clearPublicChat")
        Observable<Object> clearPublicChat(@Body ReqClearPublicChat back);

        @POST("/api/chatRoom/updateConfig")
        Observable<Object> roomUpdateConfig(@Body ReqRoomUpdateConfig back);

        /**
         * giveOut is the single endpoint for every red envelope kind; the helpers pick the kind
         * through redEnvelopesType "1" to "4".
         */
        @POST("/api/redEnvelopes/giveOut")
        Observable<Object> sendRedEnvelopes(@Body ReqSendRedEnvelopes back);

        @POST("/api/redEnvelopes/receive")
        Observable<RedEnvelopesResult> receiveEnvelopes(@Body ReqReceiveRedEnvelopes back);

        /**
         * Of the four wheel endpoints only open carries settings; start, join and close send only
         * the room id.
         */
        @POST("/api/wheel/open")
        Observable<Object> openRoomWheel(@Body ReqOpenRoomWheel back);

        @POST("/api/wheel/start")
        Observable<Object> startWheel(@Body ReqRoomId back);

        @POST("/api/wheel/join")
        Observable<Object> joinWheel(@Body ReqRoomId back);

        @POST("/api/wheel/close")
        Observable<Object> closeWheel(@Body ReqRoomId back);

        /**
         * gameList uses its own ReqRoomGameList bean although the helper fills only roomId.
         */
        @POST("/api/chatRoom/gameList")
        Observable<RespRoomGameList> getRoomGameList(@Body ReqRoomGameList back);

        /**
         * This kickOff endpoint sits under its own rtc-related namespace and takes an identity id
         * plus room id.
         */
        @POST("/api/agora/kickOff")
        Observable<RespKickAgoraResult> kickOffAgora(@Body ReqKickedIdentityId back);

        /**
         * publicChatRoom text and admin share ReqRoomManager; the text call fills only type, the
         * admin call also fills room and target user.
         */
        @POST("/api/publicChatRoom/text")
        Observable<RespRoomUserManagerText> getRoomUserManagerText(@Body ReqRoomManager back);

        @POST("/api/publicChatRoom/admin")
        Observable<Object> roomUserManager(@Body ReqRoomManager back);

        /**
         * chatRoomCostList and popularityList take the same ReqRoomContribute body but parse into
         * different response beans.
         */
        @POST("/api/chatRoom/chatRoomCostList")
        Observable<RespRoomContribute> getRoomContribute(@Body ReqRoomContribute reqParams);

        @POST("/api/chatRoom/popularityList")
        Observable<RespRoomPopularity> getRoomPopularity(@Body ReqRoomContribute back);

        @POST("/api/chatRoom/otherData")
        Observable<RespRoomOtherData> getRoomOtherData(@Body ReqRoomOtherData back);

        @POST("/api/chatRoom/selectUserInfo")
        Observable<RespSelectUserInfo> queryUserInfo(@Body ReqUserId back);

        /**
         * updateAutoConnMic receives only a room id, with no desired on or off value in the body.
         */
        @POST("/api/chatRoom/updateAutoConnMic")
        Observable<RespUpdateAutoApplySeat> toggleUpdateAutoApplySeat(@Body ReqUpdateAutoApplySeat back);

        /**
         * anchorUserList is queried by channel name together with room id.
         */
        @POST("/api/rtc/anchorUserList")
        Observable<RespAgoraMemberList> getAgoraMemberList(@Body ReqChannelName back);

        @POST("/api/chatRoom/dressWear")
        Observable<BaseResponseEntity> wearDress(@Body ReqWearDress back);

        @POST("/api/chatRoom/updatePermissionConfig")
        Observable<BaseResponseEntity> updatePermissionConfig(@Body ReqUpdatePermission back);

        /**
         * sendLuckyBoxGift shares the redPackage namespace with sendMoreGift but has its own
         * request and response beans.
         */
        @POST("/api/redPackage/sendLuckyBoxGift")
        Observable<RespSendBurst> sendBurst(@Body ReqSendBurst back);

        // 踩房
        @POST("/api/chatRoom/attention")
        Observable<Object> attentionRoom(@Body ReqRoomAttention back);


    }


    /**
     * 发送图片IM消息
     */
    public static Observable<Object> sendIMImageMessage(String msgId, Constants.IMSessionTypeEnum sessionType, String toUserId, String imageUrl, int imageWidth, int imageHeight, String ext) {
        // msgId is copied into both msgId and messageId, so the body carries the same id under two
        // field names.
        ReqSendIMMessage reqParams = new ReqSendIMMessage();
        reqParams.options.msgId = msgId;
        reqParams.options.messageId = msgId;
        // sendType comes from the session enum's code and msgType is fixed to the IMAGE code,
        // which is what separates this body from sendIMVideoMessage on the shared endpoint.
        reqParams.options.sendType = sessionType.getCode();
        reqParams.options.msgType = Constants.IMMessageTypeEnum.IMAGE.getCode();
        // 单聊时发给用户，否则 toUserId 为房间ID
        if (sessionType == Constants.IMSessionTypeEnum.P2P) {
            reqParams.options.toUserId = toUserId;
        } else {
            // The check is plain equality with P2P, so every other session type takes this branch;
            // then toUserId stays unset and the id travels only as roomId.
            reqParams.options.roomId = toUserId;
        }
        // Image URL and pixel size pass through unchecked; zero or negative sizes reach the server
        // as given.
        reqParams.options.imageUrl = imageUrl;
        reqParams.options.imageWidth = imageWidth;
        reqParams.options.imageHeight = imageHeight;
        // ext is an opaque string; a null argument is stored as null in the options.
        reqParams.options.ext = ext;
        // A new service proxy is made on each call; the POST starts on subscription, and each
        // further subscription to the same Observable sends it again.
        return getDefaultRetrofit().create(ChatRoomService.class).sendIMMessage(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 发送视频IM消息
     */
    public static Observable<Object> sendIMVideoMessage(String msgId, Constants.IMSessionTypeEnum sessionType, String toUserId, String videoUrl, String videoThumbUrl, int videoThumbWidth, int videoThumbHeight, int videoDuration, String ext) {
        // Same build as sendIMImageMessage except that msgType is the VIDEO code and the media
        // fields differ.
        ReqSendIMMessage reqParams = new ReqSendIMMessage();
        reqParams.options.msgId = msgId;
        reqParams.options.messageId = msgId;
        reqParams.options.sendType = sessionType.getCode();
        reqParams.options.msgType = Constants.IMMessageTypeEnum.VIDEO.getCode();
        // 单聊时发给用户，否则 toUserId 为房间ID
        if (sessionType == Constants.IMSessionTypeEnum.P2P) {
            reqParams.options.toUserId = toUserId;
        } else {
            reqParams.options.roomId = toUserId;
        }
        // URL, thumbnail URL, thumbnail size and duration are copied as given; nothing here
        // converts units or checks ranges.
        reqParams.options.videoUrl = videoUrl;
        reqParams.options.videoThumbUrl = videoThumbUrl;
        reqParams.options.videoThumbWidth = videoThumbWidth;
        reqParams.options.videoThumbHeight = videoThumbHeight;
        reqParams.options.videoDuration = videoDuration;
        reqParams.options.ext = ext;
        return getDefaultRetrofit().create(ChatRoomService.class).sendIMMessage(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取聊天室聊天框文案
     */
    public static Observable<RespRoomUserManagerText> getRoomUserManagerText(int type) {
        // Only type is set; roomId and operatedUserId, which roomUserManager fills on this same
        // bean, are left untouched.
        ReqRoomManager enterManager = new ReqRoomManager();
        enterManager.options.type = type;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomUserManagerText(enterManager).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 关闭聊天室
     */
    public static Observable<Object> closeChatRoom(String roomId) {
        // closeChatRoom and leaveChatRoom build identical bodies; only the path (closeChatRoom or
        // outChatRoom) differs, so calling the wrong helper sends a valid body to the wrong
        // action.
        ReqInChatRoom reqInChatRoom = new ReqInChatRoom();
        reqInChatRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).closeChatRoom(reqInChatRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户退出房间接口
     */
    public static Observable<Object> leaveChatRoom(String roomId) {
        ReqInChatRoom reqInChatRoom = new ReqInChatRoom();
        reqInChatRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).leaveChatRoom(reqInChatRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 对聊天室设置管理员
     */
    public static Observable<Object> updateAdmin(String roomId, String otherUserId, boolean isAdmin) {
        ReqUpdateAdmin reqParams = new ReqUpdateAdmin();
        reqParams.options.roomId = roomId;
        reqParams.options.otherUserId = otherUserId;
        // status "1" grants admin and "2" revokes it; for example isAdmin false sends status "2".
        reqParams.options.status = isAdmin ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).updateAdmin(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * otherUserIds is sent as one string; nothing here splits or joins ids, so any separator
     * format is the caller's job.
     */
    public static Observable<Object> updateAllAdmin(String roomId, String otherUserIds) {
        ReqUpdateAllAdmin reqParams = new ReqUpdateAllAdmin();
        reqParams.options.roomId = roomId;
        reqParams.options.otherUserIds = otherUserIds;
        return getDefaultRetrofit().create(ChatRoomService.class).updateAllAdmin(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * videoModeStatus is numeric, 1 for on and 0 for off, unlike the "1"/"2" strings used by most
     * switches here.
     */
    public static Observable<Object> setVideoMode(String roomId, boolean status) {
        ReqSetVideoMode reqParams = new ReqSetVideoMode();
        reqParams.options.roomId = roomId;
        reqParams.options.videoModeStatus = status ? 1 : 0;
        return getDefaultRetrofit().create(ChatRoomService.class).setVideoMode(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 聊天室踩房接口
     */
    public static Observable<Object> attentionRoom(String roomId, boolean isAttentionRoom) {
        ReqRoomAttention reqParams = new ReqRoomAttention();
        reqParams.options.roomId = roomId;
        // "1" marks attention and "2" removes it.
        reqParams.options.isAttentionRoom = isAttentionRoom ? "1" : "2";
        // The tracking event fires here, when the helper is called, before any subscription, so it
        // is recorded even if the request is never sent or fails; removing attention records
        // nothing.
        if (isAttentionRoom) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("age", UserAccountProvider.instance().getAge());
            hashMap.put("sex", UserAccountProvider.instance().getSexStr());
            TopLevelKt.track("click_attention_room");
        }
        return getDefaultRetrofit().create(ChatRoomService.class).attentionRoom(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 聊天室批量踩房接口
     */
    public static Observable<Object> batchAttentionRoom(String roomIds) {
        // All room ids go in one string field; the caller decides how they are joined.
        ReqRoomIds reqParams = new ReqRoomIds();
        reqParams.options.roomIds = roomIds;
        return getDefaultRetrofit().create(ChatRoomService.class).batchAttention(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 麦位设置禁麦(开关)
     */
    public static Observable<Object> seatMute(String roomId, String seatNum, boolean muteStatus) {
        // seatNum is a String here although applySeat takes an int; muteStatus is 1 for muted and
        // 0 otherwise.
        ReqMuteSeat reqParams = new ReqMuteSeat();
        reqParams.options.roomId = roomId;
        reqParams.options.seatNum = seatNum;
        reqParams.options.muteStatus = muteStatus ? 1 : 0;
        return getDefaultRetrofit().create(ChatRoomService.class).seatMute(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户下麦接口
     */
    public static Observable<Object> cancelMic(String seatNum, String roomId) {
        ReqOnSeat reqOnSeat = new ReqOnSeat();
        // TextUtils.isEmpty is true for both null and "", so seatNum is sent only when the caller
        // gives a non-empty value; otherwise the field keeps whatever ReqOnSeat starts with.
        if (!TextUtils.isEmpty(seatNum)) {
            reqOnSeat.options.seatNum = seatNum;
        }
        reqOnSeat.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).offSeat(reqOnSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * roomTypeId is passed through without range checks.
     */
    public static Observable<Object> roomTypeSetting(String roomId, int roomTypeId) {
        ReqRoomTypeSetting reqRoomTypeSetting = new ReqRoomTypeSetting();
        reqRoomTypeSetting.options.roomId = roomId;
        reqRoomTypeSetting.options.roomTypeId = roomTypeId;
        return getDefaultRetrofit().create(ChatRoomService.class).roomTypeSetting(reqRoomTypeSetting).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * Only the room id is set; no user id is written into the body by this helper.
     */
    public static Observable<Object> onSeatTaskDone(String roomId) {
        ReqOnSeatTaskDone reqOnSeatTaskDone = new ReqOnSeatTaskDone();
        reqOnSeatTaskDone.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).onSeatTaskDone(reqOnSeatTaskDone).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 用户上麦接口
     */
    public static Observable<RespApplySeat> applySeat(String roomId, int seatNum, String leftUserId, String rightUserId) {
        // seatNum is an int here, while cancelMic and agreeApplyMic take it as a String; neighbour
        // ids pass through as given, nulls included.
        ReqApplySeat reqApplySeat = new ReqApplySeat();
        reqApplySeat.options.roomId = roomId;
        reqApplySeat.options.seatNum = seatNum;
        reqApplySeat.options.leftUserId = leftUserId;
        reqApplySeat.options.rightUserId = rightUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).applySeat(reqApplySeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    //同意上麦
    public static Observable<Object> agreeApplyMic(String seatNum, String roomId, String sourceUserId, String leftUserId, String rightUserId) {
        // Posts to onSeat with the applicant's id in userId, so this approves someone else's
        // request rather than seating the current user.
        ReqOnSeat reqApplySeat = new ReqOnSeat();
        reqApplySeat.options.seatNum = seatNum;
        reqApplySeat.options.roomId = roomId;
        reqApplySeat.options.userId = sourceUserId;
        reqApplySeat.options.leftUserId = leftUserId;
        reqApplySeat.options.rightUserId = rightUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).onSeat(reqApplySeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * Reuses ReqInChatRoom, the same bean as leaving and closing, with only the room id.
     */
    public static Observable<RespApplySeatList> getApplySeatList(String roomId) {
        ReqInChatRoom reqInChatRoom = new ReqInChatRoom();
        reqInChatRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).applySeatList(reqInChatRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 获取房间的信息接口
     */
    public static Observable<RespRoomInfo> getChatRoomInfo(String roomId) {
        // ReqRoomId with just the room id is the shared body for most read-only room queries
        // below.
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getChatRoomInfo(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 修改房间的信息接口
     */
    public static Observable<Object> updateRoomInfo(String roomId, String roomCover, String roomName, String roomTarget, String roomAnnouncement) {
        // All five fields are set unconditionally, so a null argument ends up as null in the
        // options; whether null fields are sent depends on the Retrofit converter.
        ReqRoomInfoUpdate reqRoomInfoUpdate = new ReqRoomInfoUpdate();
        reqRoomInfoUpdate.options.roomId = roomId;
        reqRoomInfoUpdate.options.roomCover = roomCover;
        reqRoomInfoUpdate.options.roomName = roomName;
        reqRoomInfoUpdate.options.roomTarget = roomTarget;
        reqRoomInfoUpdate.options.roomAnnouncement = roomAnnouncement;
        return getDefaultRetrofit().create(ChatRoomService.class).updateRoomInfo(reqRoomInfoUpdate).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * roomTag is sent as a single string with the room id.
     */
    public static Observable<Object> updateRoomTag(String roomId, String roomTag) {
        ReqRoomTag reqRoomInfoUpdate = new ReqRoomTag();
        reqRoomInfoUpdate.options.roomId = roomId;
        reqRoomInfoUpdate.options.roomTag = roomTag;
        return getDefaultRetrofit().create(ChatRoomService.class).updateRoomTag(reqRoomInfoUpdate).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 更改房间公告
     */
    public static Observable<Object> updateRoomAnnouncement(String roomId, String roomAnnouncement) {
        // Changes only the announcement; updateRoomInfo can also set it, together with cover, name
        // and target.
        ReqUpdateRoomAnnouncement reqUpdateRoomAnnouncement = new ReqUpdateRoomAnnouncement();
        reqUpdateRoomAnnouncement.options.roomId = roomId;
        reqUpdateRoomAnnouncement.options.roomAnnouncement = roomAnnouncement;
        return getDefaultRetrofit().create(ChatRoomService.class).updateRoomAnnouncement(reqUpdateRoomAnnouncement).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 加入房间前校验
     */
    public static Observable<RespRoomVerifyJoin> verifyJoin(String roomId, String invitationInRoomId, String roomPwd) {
        // Of the two join-related calls only this one carries roomPwd; joinChatRoom below sends no
        // password field.
        ReqRoomVerifyJoin reqRoomVerifyJoin = new ReqRoomVerifyJoin();
        reqRoomVerifyJoin.options.roomId = roomId;
        reqRoomVerifyJoin.options.invitationInRoomId = invitationInRoomId;
        reqRoomVerifyJoin.options.roomPwd = roomPwd;
        return getDefaultRetrofit().create(ChatRoomService.class).verifyJoin(reqRoomVerifyJoin).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户加入房间接口
     */
    public static Observable<RespChatRoom> joinChatRoom(String roomId, String invitationInRoomId) {
        // invitationInRoomId is sent on join as well as on verifyJoin, so callers pass the same
        // value to both when joining by invitation.
        ReqJoinChatRoom reqJoinChatRoom = new ReqJoinChatRoom();
        reqJoinChatRoom.options.roomId = roomId;
        reqJoinChatRoom.options.invitationInRoomId = invitationInRoomId;
        return getDefaultRetrofit().create(ChatRoomService.class).joinChatRoom(reqJoinChatRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 获取房间会员加入信息
     */
    public static Observable<RespJoinRoomClubInfo> getRoomClubJoinInfo(String roomId) {
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomClubJoinInfo(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 加入或退出房间会员
     */
    public static Observable<Object> joinClub(String roomId, boolean isAddClub, Boolean cancelAttentionRoom) {
        ReqJoinRoomClub reqRoomId = new ReqJoinRoomClub();
        reqRoomId.options.roomId = roomId;
        // isAddClub is "1" to join and "2" to leave.
        reqRoomId.options.isAddClub = isAddClub ? "1" : "2";
        // The Boolean is unboxed only after the null check, so null is accepted. Example:
        // joinClub(r, false, true) sends isAddClub "2" with cancelAttentionRoom "1"; joinClub(r,
        // true, true) ignores the flag.
        if (!isAddClub && cancelAttentionRoom != null) {
            reqRoomId.options.cancelAttentionRoom = cancelAttentionRoom ? "1" : "2";
        }
        return getDefaultRetrofit().create(ChatRoomService.class).joinClub(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 删除房间会员接口
     */
    public static Observable<Object> removeRoomClubMember(String clubJoinId) {
        // Only clubJoinId is sent; no room id or user id goes with it.
        ReqRemoveRoomClubMember member = new ReqRemoveRoomClubMember();
        member.options.clubJoinId = clubJoinId;
        return getDefaultRetrofit().create(ChatRoomService.class).removeRoomClubMember(member).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 获取会员列表数据
     */
    public static Observable<RespRoomClubMemberList> getRoomClubMemberList(String roomId, int rowStart, int rows, long currentTimeMillis) {
        // rowStart, rows and currentTimeMillis pass through as given; this helper computes no
        // paging offset and takes no clock reading itself.
        ReqRoomClubMemberList reqRoomId = new ReqRoomClubMemberList();
        reqRoomId.options.roomId = roomId;
        reqRoomId.options.rowStart = rowStart;
        reqRoomId.options.rows = rows;
        reqRoomId.options.currentTimeMillis = currentTimeMillis;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomClubMemberList(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 查询会员列表数据
     */
    public static Observable<RespRoomClubMemberList> queryRoomClubMemberList(String roomId, String queryMsg) {
        // queryMsg is free text sent as is; empty or null is not filtered here.
        ReqRoomClubMemberListQuery reqRoomId = new ReqRoomClubMemberListQuery();
        reqRoomId.options.roomId = roomId;
        reqRoomId.options.queryMsg = queryMsg;
        return getDefaultRetrofit().create(ChatRoomService.class).queryRoomClubMemberList(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 交换麦位接口
     */
    public static Observable<RespApplySeat> exchangeSeat(String roomId, int currentSeatNum, int targetSeatNum, String leftUserId, String rightUserId) {
        // Posts to exchangeMic with both the current and target seat numbers as ints plus the two
        // neighbour ids.
        ReqExchangeSeat reqExchangeSeat = new ReqExchangeSeat();
        reqExchangeSeat.options.roomId = roomId;
        reqExchangeSeat.options.currentSeatNum = currentSeatNum;
        reqExchangeSeat.options.targetSeatNum = targetSeatNum;
        reqExchangeSeat.options.leftUserId = leftUserId;
        reqExchangeSeat.options.rightUserId = rightUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).exchangeMic(reqExchangeSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 开关麦位
     */
    public static Observable<Object> toggleOnOffSeat(String roomId, String seatNum, boolean isOn) {
        ReqToggleSeat reqParams = new ReqToggleSeat();
        reqParams.options.roomId = roomId;
        reqParams.options.seatNum = seatNum;
        // type "1" opens the seat and "2" closes it.
        reqParams.options.type = isOn ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).toggleOnOffSeat(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 设置用户禁麦
     */
    public static Observable<Object> micMute(String roomId, String userId, boolean isMute) {
        ReqUpdateMute reqParams = new ReqUpdateMute();
        reqParams.options.roomId = roomId;
        reqParams.options.userId = userId;
        // status "1" mutes and "2" unmutes; this request goes to the prohibitMic path.
        reqParams.options.status = isMute ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).micMute(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 设置用户禁言
     */
    public static Observable<Object> messageMute(String roomId, String userId, boolean isMute) {
        ReqUpdateMute reqParams = new ReqUpdateMute();
        reqParams.options.roomId = roomId;
        reqParams.options.userId = userId;
        // Same bean and same "1"/"2" status as micMute, but to the prohibitWord path.
        reqParams.options.status = isMute ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).messageMute(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 查询用户信息
     */
    public static Observable<RespSelectUserInfo> queryUserInfo(String userId, String roomId) {
        // Both userId and roomId are sent, so the lookup is scoped to a room.
        ReqUserId reqUserId = new ReqUserId();
        reqUserId.options.userId = userId;
        reqUserId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).queryUserInfo(reqUserId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取踢出用户列表接口
     */
    public static Observable<RespKickOutList> getKickOutList(String roomId) {
        ReqGetKickOutList reqGetKickOutList = new ReqGetKickOutList();
        reqGetKickOutList.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getKickOutList(reqGetKickOutList).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 踢下麦位
     */
    public static Observable<Object> kickOffSeat(String userId, String roomId) {
        // Shares ReqKickMic with kickOffRoom but leaves kicioutMinute unset.
        ReqKickMic reqInvitationInRoom = new ReqKickMic();
        reqInvitationInRoom.options.userId = userId;
        reqInvitationInRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).kickOffSeat(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 踢出房间
     */
    public static Observable<Object> kickOffRoom(String userId, String roomId, Integer kicken) {
        ReqKickMic reqInvitationInRoom = new ReqKickMic();
        reqInvitationInRoom.options.userId = userId;
        reqInvitationInRoom.options.roomId = roomId;
        // kicken is copied into kicioutMinute as given, with no default or bounds applied here.
        reqInvitationInRoom.options.kicioutMinute = kicken;
        return getDefaultRetrofit().create(ChatRoomService.class).kickOffRoom(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespTerminalKickOut> terminalKickOut(String roomId, String targetUserId) {
        ReqTerminalKickOut reqParams = new ReqTerminalKickOut();
        reqParams.options.roomId = roomId;
        // The target goes in targetUserId, not in userId as on the other kick helpers.
        reqParams.options.targetUserId = targetUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).terminalKickOut(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> gmLock(String roomId) {
        ReqGmLock reqParams = new ReqGmLock();
        // Only the room id is sent; the response is parsed into the same bean as terminalKickOut.
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).gmLock(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 发送房间邀请
     */
    public static Observable<Object> sendRoomInvitation(String roomId) {
        ReqSendRoomInvitationInfo reqInvitationInRoom = new ReqSendRoomInvitationInfo();
        // Only the room id is sent; no invitee list, unlike invitationInRoom.
        reqInvitationInRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).sendRoomInvitation(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 控制视频播放
     */
    public static Observable<Object> chatRoomVideoControlPlayBack(String roomId, String videoId, int type, int duration) {
        ReqChatRoomVideoControlPlayBack reqInvitationInRoom = new ReqChatRoomVideoControlPlayBack();
        reqInvitationInRoom.options.roomId = roomId;
        reqInvitationInRoom.options.videoId = videoId;
        // type and duration are plain ints copied through; no playback state is checked or stored
        // here.
        reqInvitationInRoom.options.type = type;
        reqInvitationInRoom.options.duration = duration;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomVideoControlPlayBack(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespChatRoomVideoGetPlayInfo> chatRoomVideoGetPlayInfo(String roomId) {
        ReqChatRoomVideoGetPlayInfo reqParams = new ReqChatRoomVideoGetPlayInfo();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomVideoGetPlayInfo(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespChatRoomVideoList> chatRoomVideoHotList(String roomId) {
        ReqChatRoomVideoHotList reqParams = new ReqChatRoomVideoHotList();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomVideoHotList(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespChatRoomVideoManage> chatRoomVideoManage(String roomId, int type, String url, String videoId, boolean isPlay) {
        // Of the video helpers only this one fills more than the room id; isPlay is sent as a raw
        // boolean, not turned into 1/0.
        ReqChatRoomVideoManage reqParams = new ReqChatRoomVideoManage();
        reqParams.options.roomId = roomId;
        reqParams.options.type = type;
        reqParams.options.url = url;
        reqParams.options.videoId = videoId;
        reqParams.options.isPlay = isPlay;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomVideoManage(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespChatRoomVideoList> chatRoomVideoPlayList(String roomId) {
        ReqChatRoomVideoPlayList reqParams = new ReqChatRoomVideoPlayList();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomVideoPlayList(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespVCRTurnOffSoundAnimConfig> chatRoomGetEffectConfig(String roomId) {
        ReqVCRTurnOffSoundAnimConfig reqParams = new ReqVCRTurnOffSoundAnimConfig();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomGetEffectConfig(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> chatRoomUpdateEffectConfig(String roomId, VCRTurnOffSoundAnimTypeEnum effectType, boolean configValue) {
        ReqVCRTurnOffSoundAnimUpdateConfig reqParams = new ReqVCRTurnOffSoundAnimUpdateConfig();
        reqParams.options.roomId = roomId;
        // configKey is the enum constant's declared name, so renaming a constant changes the key
        // the server receives; configValue is 1 for true and 0 for false.
        reqParams.options.configKey = effectType.name();
        reqParams.options.configValue = configValue ? 1 : 0;
        return getDefaultRetrofit().create(ChatRoomService.class).chatRoomUpdateEffectConfig(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }


    public static Observable<RespGetRoomInvitationInfoEntity> getRoomInvitationInfo(String roomId) {
        // Only the room id is sent to read invitation info.
        ReqGetRoomInvitationInfo reqInvitationInRoom = new ReqGetRoomInvitationInfo();
        reqInvitationInRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomInvitationInfo(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 邀请进入房间接口
     */
    public static Observable<RespInvitationInRoom> invitationInRoom(List<String> targetUserId, String roomId) {
        ReqInvitationInRoom reqInvitationInRoom = new ReqInvitationInRoom();
        // The caller's list is stored by reference, not copied, so the caller should not change it
        // while the request may still be pending.
        reqInvitationInRoom.options.invitationUsers = targetUserId;
        reqInvitationInRoom.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).invitationInRoom(reqInvitationInRoom).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 返回用户对邀请麦位(同意还是拒绝)
     */
    public static Observable<Object> feedbackSeatInvite(String invitationId, boolean accept) {
        ReqFeedbackSeatInvite reqInviteSeat = new ReqFeedbackSeatInvite();
        reqInviteSeat.options.invitationId = invitationId;
        // Here accept sends "2" and decline "1", the reverse of operationInvitationJoinClub, where
        // accept sends "1".
        reqInviteSeat.options.status = accept ? "2" : "1";
        return getDefaultRetrofit().create(ChatRoomService.class).feedbackSeatInvite(reqInviteSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 邀请上麦接口
     */
    public static Observable<Object> inviteSeat(String roomId, String targetUserId, String seatNum) {
        ReqInviteSeat reqInviteSeat = new ReqInviteSeat();
        reqInviteSeat.options.roomId = roomId;
        // The target goes in otherUserId; seatNum, like in cancelMic, is sent only when non-empty.
        reqInviteSeat.options.otherUserId = targetUserId;
        if (!TextUtils.isEmpty(seatNum)) {
            reqInviteSeat.options.seatNum = seatNum;
        }
        return getDefaultRetrofit().create(ChatRoomService.class).inviteSeat(reqInviteSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取表情包数据
     */
    public static Observable<RespExpressionList> getExpressionList() {
        // Sends a bare BaseReqEntity; no room or user is needed for the list.
        return getDefaultRetrofit().create(ChatRoomService.class).getExpressionList(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取装扮列表
     */
    public static Observable<RespDressList> getDressList(String roomId) {
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getDressList(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取礼物列表数据
     */
    public static Observable<RespGiftListData> getGiftListData(String type, String typeId) {
        // type and typeId are strings passed through without checks.
        ReqGiftListData reqGiftListData = new ReqGiftListData();
        reqGiftListData.options.type = type;
        reqGiftListData.options.typeId = typeId;
        return getDefaultRetrofit().create(ChatRoomService.class).getGiftListData(reqGiftListData).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 赠送礼物接口
     */
    public static Observable<RespSendGift> sendGifts(String roomId, String giftId, String toUserIds, int giftNum, int times) {
        // toUserIds is one string carrying every recipient; giftNum and times are copied as is and
        // posted to sendMoreGift.
        ReqSendGifts reqSendGifts = new ReqSendGifts();
        reqSendGifts.options.roomId = roomId;
        reqSendGifts.options.giftId = giftId;
        reqSendGifts.options.toUserIds = toUserIds;
        reqSendGifts.options.giftNum = giftNum;
        reqSendGifts.options.times = times;
        return getDefaultRetrofit().create(ChatRoomService.class).sendMoreGift(reqSendGifts).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 赠送道具接口
     */
    public static Observable<RespSendProp> sendProps(String roomId, String amId, String toUserIds, int propNum, int times) {
        // Props are identified by amId and posted to the pack endpoint with the same recipient
        // string and counts as gifts.
        ReqSendProps reqSendProps = new ReqSendProps();
        reqSendProps.options.roomId = roomId;
        reqSendProps.options.amId = amId;
        reqSendProps.options.toUserIds = toUserIds;
        reqSendProps.options.propNum = propNum;
        reqSendProps.options.times = times;
        return getDefaultRetrofit().create(ChatRoomService.class).sendMoreProp(reqSendProps).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 赠送礼物接口
     */
    public static Observable<RespSendBurst> sendBurst(String roomId, String giftId, int times, Boolean resetContinue, String toUserIds, int giftNum) {
        // Recipients go into targetUserIds here, not toUserIds as in sendGifts; resetContinue is a
        // Boolean and is stored as given, null included.
        ReqSendBurst reqSendGifts = new ReqSendBurst();
        reqSendGifts.options.roomId = roomId;
        reqSendGifts.options.giftId = giftId;
        reqSendGifts.options.times = times;
        reqSendGifts.options.resetContinue = resetContinue;
        reqSendGifts.options.targetUserIds = toUserIds;
        reqSendGifts.options.giftNum = giftNum;
        return getDefaultRetrofit().create(ChatRoomService.class).sendBurst(reqSendGifts).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 在房间内发送表情
     */
    public static Observable<Object> sendExpression(String expressionId, String roomId) {
        // Fills roomId and leaves userId unset, which is how this body differs from
        // sendP2PExpression on the same endpoint.
        ReqSendExpression reqOnSeat = new ReqSendExpression();
        reqOnSeat.options.id = expressionId;
        reqOnSeat.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).sendExpression(reqOnSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 向用户发送表情
     */
    public static Observable<Object> sendP2PExpression(String expressionId, String toUserId) {
        // Fills userId and leaves roomId unset, sending the expression to one user.
        ReqSendExpression reqOnSeat = new ReqSendExpression();
        reqOnSeat.options.id = expressionId;
        reqOnSeat.options.userId = toUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).sendExpression(reqOnSeat).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 清除麦位心动值
     */
    public static Observable<Object> clearRoomBeckoning(String roomId, List<Integer> beckoningValueList) {
        // The list names seat numbers to clear and is stored by reference into seatNums.
        ReqClearRoomBeckoning reqUseBackground = new ReqClearRoomBeckoning();
        reqUseBackground.options.roomId = roomId;
        reqUseBackground.options.seatNums = beckoningValueList;
        return getDefaultRetrofit().create(ChatRoomService.class).clearBeckoningValue(reqUseBackground).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 开关心动值
     */
    public static Observable<Object> beckoningSwitch(String roomId, boolean beckoning) {
        ReqBeckoningSwitch reqUseBackground = new ReqBeckoningSwitch();
        reqUseBackground.options.roomId = roomId;
        // isOpen is "1" to turn beckoning on and "2" to turn it off.
        reqUseBackground.options.isOpen = beckoning ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).beckoningSwitch(reqUseBackground).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 获取心动值配置
     */
    public static Observable<RespChatRoomBeckoningInfo> getBeckoningInfo(String roomId) {
        // Only the room id is sent to read the beckoning configuration.
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getBeckoningInfo(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取停车场信息
     */
    public static Observable<RespParkingLot> getParkingLot(String roomId) {
        // Only the room id is sent to read the parking lot.
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getParkingLot(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 查询幸运礼物结果
     */
    public static Observable<RespLuckyGiftResult> loadLuckyGiftResult(String roomId, String retId) {
        ReqLuckyGiftResult reqRoomId = new ReqLuckyGiftResult();
        // The first argument, named roomId, is sent as fromUserId, and retId is sent as msgId;
        // callers must pass the sender's id first.
        reqRoomId.options.fromUserId = roomId;
        reqRoomId.options.msgId = retId;
        return getDefaultRetrofit().create(ChatRoomService.class).loadLuckyGiftResult(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 邀请用户加入房间会员
     */
    public static Observable<Object> invitationUserJoinClub(String userId, String roomId) {
        ReqUserId reqRoomId = new ReqUserId();
        // Both the invited user and the room go into the ReqUserId body.
        reqRoomId.options.userId = userId;
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).invitationUserJoinClub(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 处理加入房间会员的邀请
     */
    public static Observable<Object> operationInvitationJoinClub(String joinClubId, boolean accept) {
        ReqOperationInvitationJoinClub reqRoomId = new ReqOperationInvitationJoinClub();
        reqRoomId.options.joinClubId = joinClubId;
        // inviteStatus "1" accepts and "2" declines the club invitation.
        reqRoomId.options.inviteStatus = accept ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).operationInvitationJoinClub(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取用户上麦队列接口
     */
    public static Observable<RespGetChatRoomQueueInfo> getChatRoomQueueInfo(String roomId) {
        ReqGetChatRoomQueueInfo reqRoomId = new ReqGetChatRoomQueueInfo();
        // Only the room id is sent to read the seat queue.
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getChatRoomQueueInfo(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取房间在线用户列表
     */
    public static Observable<RespGetChatRoomListOnlineUser> getReqGetChatRoomListOnlineUser(String roomId) {
        ReqGetChatRoomListOnlineUser reqRoomId = new ReqGetChatRoomListOnlineUser();
        // Only the room id is sent; paging of the online list is not set here.
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getChatRoomListOnlineUser(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 获取氛围音效列表
     */
    public static Observable<RespAtmosphereSoundList> getAtmosphereSoundList() {
        // Sends a bare BaseReqEntity with no room.
        return getDefaultRetrofit().create(ChatRoomService.class).getAtmosphereSoundList(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取红包领取名单
     */
    public static Observable<RespRedEnvelopesReceiveRoster> envelopesReceiveRoster(String roomId) {
        ReqRedEnvelopeId reqRoomId = new ReqRedEnvelopeId();
        // The argument named roomId is stored as redEnvelopesId, so callers must pass the envelope
        // id here.
        reqRoomId.options.redEnvelopesId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).envelopesReceiveRoster(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 封禁账号
     */
    public static Observable<Object> accountBan(String userId) {
        ReqUserId baseReqEntity = new ReqUserId();
        // Only userId is set; roomId on the same bean stays unset, unlike queryUserInfo.
        baseReqEntity.options.userId = userId;
        return getDefaultRetrofit().create(ChatRoomService.class).accountBan(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespAgoraMemberList> getAgoraMemberList(String channelName, String roomId) {
        // Channel name and room id are sent together to read the member list.
        ReqChannelName baseReqEntity = new ReqChannelName();
        baseReqEntity.options.channelName = channelName;
        baseReqEntity.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getAgoraMemberList(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> sendRedPacket(String roomId, long diamond, int number, String time, boolean isSortDesc) {
        ReqSendRedEnvelopes baseReqEntity = new ReqSendRedEnvelopes();
        // TextUtils.isEmpty covers null and "", so a missing time gives type "2"; any non-empty
        // time gives type "1". Example: time "5" sends type "1" with countDownId "5"; time null
        // sends type "2" with countDownId null.
        baseReqEntity.options.redEnvelopesType = TextUtils.isEmpty(time) ? "2" : "1";
        baseReqEntity.options.roomId = roomId;
        baseReqEntity.options.diamond = diamond;
        baseReqEntity.options.number = number;
        baseReqEntity.options.countDownId = time;
        // isSortDesc true sends 0 and false sends 1.
        baseReqEntity.options.redEnvelopesSort = isSortDesc ? 0 : 1;
        // The bean is turned into JSON with a new Gson only when debug logging is on, so release
        // paths pay no serialization cost here.
        if (DebugLog.logIsOpen){
            DebugLog.e("VLJFHZVYOJVM", "_");
            DebugLog.e("VLJFHZVYOJVM", "开始请求【发送红包】接口 --> " + new Gson().toJson(baseReqEntity));
        }
        // The logged JSON shows the bean as built at call time; the request itself is sent on
        // subscription.
        return getDefaultRetrofit().create(ChatRoomService.class).sendRedEnvelopes(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取房间关闭信息
     */
    public static Observable<RespRoomCloseInfo> getRoomCloseInfo(String roomId) {
        ReqRoomId baseReqEntity = new ReqRoomId();
        // Only the room id is sent to read the close info.
        baseReqEntity.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomCloseInfo(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }


    public static Observable<Object> sendRedEnvelopesTime(String roomId, long diamond, int number, String time) {
        ReqSendRedEnvelopes baseReqEntity = new ReqSendRedEnvelopes();
        // Type "1" with countDownId; unlike sendRedPacket this helper sets no redEnvelopesSort.
        baseReqEntity.options.redEnvelopesType = "1";
        baseReqEntity.options.roomId = roomId;
        baseReqEntity.options.diamond = diamond;
        baseReqEntity.options.number = number;
        baseReqEntity.options.countDownId = time;
        return getDefaultRetrofit().create(ChatRoomService.class).sendRedEnvelopes(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> sendRedEnvelopesLucky(String roomId, long diamond, int number) {
        ReqSendRedEnvelopes baseReqEntity = new ReqSendRedEnvelopes();
        // Type "2" with neither countDownId nor pwd, matching what sendRedPacket sends when time
        // is empty, minus the sort field.
        baseReqEntity.options.redEnvelopesType = "2";
        baseReqEntity.options.roomId = roomId;
        baseReqEntity.options.diamond = diamond;
        baseReqEntity.options.number = number;
        return getDefaultRetrofit().create(ChatRoomService.class).sendRedEnvelopes(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> sendRedEnvelopesPwd(String roomId, long diamond, int number, String pwd) {
        ReqSendRedEnvelopes baseReqEntity = new ReqSendRedEnvelopes();
        // Type "3" is the only kind that fills pwd.
        baseReqEntity.options.redEnvelopesType = "3";
        baseReqEntity.options.roomId = roomId;
        baseReqEntity.options.diamond = diamond;
        baseReqEntity.options.number = number;
        baseReqEntity.options.pwd = pwd;
        return getDefaultRetrofit().create(ChatRoomService.class).sendRedEnvelopes(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> sendRedEnvelopesShare(String roomId, long diamond, int number) {
        ReqSendRedEnvelopes baseReqEntity = new ReqSendRedEnvelopes();
        // Type "4" sends only room, diamond and number, like type "2".
        baseReqEntity.options.redEnvelopesType = "4";
        baseReqEntity.options.roomId = roomId;
        baseReqEntity.options.diamond = diamond;
        baseReqEntity.options.number = number;
        return getDefaultRetrofit().create(ChatRoomService.class).sendRedEnvelopes(baseReqEntity).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 结束房间PK
     */
    public static Observable<Object> roomTerminalPk(String roomId, String pkId, String sys, int pkPersonNum) {
        ReqRoomTerminalRoomPk reqRoomTerminalRoomPk = new ReqRoomTerminalRoomPk();
        // pkId, sys and pkPersonNum pass through unchecked.
        reqRoomTerminalRoomPk.options.roomId = roomId;
        reqRoomTerminalRoomPk.options.pkId = pkId;
        reqRoomTerminalRoomPk.options.sys = sys;
        reqRoomTerminalRoomPk.options.pkPersonNum = pkPersonNum;
        return getDefaultRetrofit().create(ChatRoomService.class).roomTerminalRoomPk(reqRoomTerminalRoomPk).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 更新房间配置
     */
    public static Observable<Object> roomUpdateConfig(String roomId, String config) {
        ReqRoomUpdateConfig reqRoomUpdateConfig = new ReqRoomUpdateConfig();
        reqRoomUpdateConfig.options.roomId = roomId;
        // config is an opaque string; its format is set by the caller.
        reqRoomUpdateConfig.options.config = config;
        return getDefaultRetrofit().create(ChatRoomService.class).roomUpdateConfig(reqRoomUpdateConfig).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 清空公屏
     */
    public static Observable<Object> clearPublicChat(String roomId) {
        ReqClearPublicChat clearPublicChat = new ReqClearPublicChat();
        // Only the room id is sent to clear the public chat.
        clearPublicChat.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).clearPublicChat(clearPublicChat).compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 检查播放音乐权限
     */
    public static Observable<BaseResponseEntity> reqMusicPer(String roomId) {
        ReqPlayMusic reqRoomTerminalRoomPk = new ReqPlayMusic();
        // This bean is filled through getOptions() and a setter rather than a public field; the
        // helper name differs from the endpoint name checkMusicPermission.
        reqRoomTerminalRoomPk.getOptions().setRoomId(roomId);
        return getDefaultRetrofit().create(ChatRoomService.class).checkMusicPermission(reqRoomTerminalRoomPk).compose(RxSchedulersHelper.threadOnIOMain());
    }


    public static Observable<RespCheckRoomPrivate> checkRoomPrivate(String roomId) {
        // Only the room id is sent to check the private state.
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).checkRoomPrivate(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespBuyRoomPrivate> buyRoomPrivate(String roomId, String propId) {
        ReqBuyRoomPrivate reqRoomId = new ReqBuyRoomPrivate();
        reqRoomId.options.roomId = roomId;
        // propId names the prop used to buy the private state.
        reqRoomId.options.propId = propId;
        return getDefaultRetrofit().create(ChatRoomService.class).buyRoomPrivate(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> deleteBackground(String id) {
        ReqDeleteBackground reqRoomId = new ReqDeleteBackground();
        // Fills id and posts to deleteBackground; deleteRoomBackground fills idStr on a different
        // bean and path.
        reqRoomId.options.id = id;
        return getDefaultRetrofit().create(ChatRoomService.class).deleteBackground(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> deleteRoomBackground(String id) {
        ReqDeleteRoomBackground reqRoomId = new ReqDeleteRoomBackground();
        // The argument goes into idStr, not id, and is posted to DeleteCustomBackground.
        reqRoomId.options.idStr = id;
        return getDefaultRetrofit().create(ChatRoomService.class).deleteRoomBackground(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> uploadRoomBackground(String id) {
        ReqUploadRoomBackground reqRoomId = new ReqUploadRoomBackground();
        // The argument named id is stored as imageUrl, so callers pass the uploaded image's URL.
        reqRoomId.options.imageUrl = id;
        return getDefaultRetrofit().create(ChatRoomService.class).uploadRoomBackground(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespGetRoomBackground> getRoomBackground() {
        // Sends a bare BaseReqEntity; the custom background list is read without a room id.
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomBackground(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespBuyAllRoomTheme> payCustomBackground() {
        // Sends a bare BaseReqEntity with no room or item id.
        return getDefaultRetrofit().create(ChatRoomService.class).payCustomBackground(new BaseReqEntity()).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> useBackground(String roomId, String id, String imgId) {
        ReqUseBackground reqRoomId = new ReqUseBackground();
        reqRoomId.options.roomId = roomId;
        // Argument names are shifted: id is sent as imgId and imgId is sent as type.
        reqRoomId.options.imgId = id;
        reqRoomId.options.type = imgId;
        return getDefaultRetrofit().create(ChatRoomService.class).useBackground(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 查询管理员
     */
    public static Observable<RespQueryAdmin> queryAdmin(String roomId) {
        ReqRoomId reqUpdateAllAdmin = new ReqRoomId();
        // Only the room id is sent to list admins.
        reqUpdateAllAdmin.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).queryAdmin(reqUpdateAllAdmin).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取房间游戏列表
     */
    public static Observable<RespRoomGameList> getRoomGameList(String roomId) {
        ReqRoomGameList gameListData = new ReqRoomGameList();
        // Only the room id is sent to read the game list.
        gameListData.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomGameList(gameListData).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> openRoomWheel(String roomId, int needDiamond, int joinCount, boolean status) {
        ReqOpenRoomWheel reqOpenRoomWheel = new ReqOpenRoomWheel();
        reqOpenRoomWheel.options.roomId = roomId;
        // needDiamond becomes ticketsPrice, joinCount becomes maxJoinNumber, and status becomes
        // roomManagerIsJoin "1" or "2".
        reqOpenRoomWheel.options.ticketsPrice = needDiamond;
        reqOpenRoomWheel.options.maxJoinNumber = joinCount;
        reqOpenRoomWheel.options.roomManagerIsJoin = status ? "1" : "2";
        return getDefaultRetrofit().create(ChatRoomService.class).openRoomWheel(reqOpenRoomWheel).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> joinRoomWheel(String roomId) {
        ReqRoomId joinRoomWheel = new ReqRoomId();
        // Join, start and close wheel each send only the room id and differ only by path.
        joinRoomWheel.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).joinWheel(joinRoomWheel).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> startRoomWheel(String roomId) {
        ReqRoomId startRoomWheel = new ReqRoomId();
        startRoomWheel.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).startWheel(startRoomWheel).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> closeRoomWheel(String roomId) {
        ReqRoomId startRoomWheel = new ReqRoomId();
        startRoomWheel.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).closeWheel(startRoomWheel).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 领取红包
     */
    public static Observable<RedEnvelopesResult> receiveEnvelopes(String roomId, String redEnvelopesId) {
        // Both room id and envelope id are sent; the result is parsed into the RedEnvelopesResult
        // model.
        ReqReceiveRedEnvelopes reqReceiveRedEnvelopes = new ReqReceiveRedEnvelopes();
        reqReceiveRedEnvelopes.options.roomId = roomId;
        reqReceiveRedEnvelopes.options.redEnvelopesId = redEnvelopesId;
        return getDefaultRetrofit().create(ChatRoomService.class).receiveEnvelopes(reqReceiveRedEnvelopes).compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 红包排行，无房间时取全服排行
     */
    public static Observable<RespRedEnvelopesRank> redEnvelopesRank(String roomId) {
        ReqRedEnvelopesRank gameListData = new ReqRedEnvelopesRank();
        // The test is only for null, so "" still selects "room"; roomId is written in both cases,
        // null included.
        gameListData.options.rankingType = roomId == null ? "server" : "room";
        gameListData.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).redEnvelopesRank(gameListData).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> closePwd(String roomId) {
        ReqRoomPwd reqRoomPwd = new ReqRoomPwd();
        // pwd is not set, so only the room id is sent to turn the password off.
        reqRoomPwd.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).closeRoomPwd(reqRoomPwd).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> openPwd(String roomId, String pwd) {
        ReqRoomPwd reqRoomPwd = new ReqRoomPwd();
        reqRoomPwd.options.roomId = roomId;
        // Sends the new password in pwd with the room id.
        reqRoomPwd.options.pwd = pwd;
        return getDefaultRetrofit().create(ChatRoomService.class).openRoomPwd(reqRoomPwd).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<ChatRoomAsyncData> getAsynchronousData(String roomId) {
        // Only the room id is sent to read the async data.
        ReqRoomId reqRoomId = new ReqRoomId();
        reqRoomId.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getAsynchronousData(reqRoomId).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespRoomContribute> getRoomContribute(String roomId, String type, int rowStart, int rows) {
        // getRoomContribute and getRoomPopularity fill the same four fields on the same bean and
        // differ only by path and response type.
        ReqRoomContribute reqParams = new ReqRoomContribute();
        reqParams.options.roomId = roomId;
        reqParams.options.type = type;
        reqParams.options.rowStart = rowStart;
        reqParams.options.rows = rows;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomContribute(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespRoomPopularity> getRoomPopularity(String roomId, String type, int rowStart, int rows) {
        ReqRoomContribute reqParams = new ReqRoomContribute();
        reqParams.options.roomId = roomId;
        reqParams.options.type = type;
        reqParams.options.rowStart = rowStart;
        reqParams.options.rows = rows;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomPopularity(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespRoomOtherData> getRoomOtherData(String roomId) {
        // Only the room id is sent to read other room data.
        ReqRoomOtherData reqParams = new ReqRoomOtherData();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).getRoomOtherData(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespKickAgoraResult> kickOffAgora(String kickedIdentityId, String roomId) {
        // The kicked identity id and room id go to the kickOff endpoint and come back as
        // RespKickAgoraResult.
        ReqKickedIdentityId reqParams = new ReqKickedIdentityId();
        reqParams.options.kickedIdentityId = kickedIdentityId;
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).kickOffAgora(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespRoomBackgroundList> queryBackgroundList(String roomId) {
        // Only the room id is sent to list backgrounds.
        ReqQueryRoomBackGroundList reqParams = new ReqQueryRoomBackGroundList();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).queryBackgroundList(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<Object> roomUserManager(int type, String roomId, String operatedUserId) {
        ReqRoomManager reqParams = new ReqRoomManager();
        // type is the same int field that getRoomUserManagerText sends; here room and target user
        // are filled too.
        reqParams.options.type = type;
        reqParams.options.roomId = roomId;
        reqParams.options.operatedUserId = operatedUserId;
        return getDefaultRetrofit().create(ChatRoomService.class).roomUserManager(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<RespUpdateAutoApplySeat> toggleUpdateAutoApplySeat(String roomId) {
        // Only the room id is sent; no target on or off value goes with it.
        ReqUpdateAutoApplySeat reqParams = new ReqUpdateAutoApplySeat();
        reqParams.options.roomId = roomId;
        return getDefaultRetrofit().create(ChatRoomService.class).toggleUpdateAutoApplySeat(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<BaseResponseEntity> updatePermissionConfig(String roomId, String configKey, int configValue) {
        ReqUpdatePermission reqParams = new ReqUpdatePermission();
        // Filled through getOptions() setters; configKey and configValue pass through unchecked.
        reqParams.getOptions().setRoomId(roomId);
        reqParams.getOptions().setConfigKey(configKey);
        reqParams.getOptions().setConfigValue(configValue);
        return getDefaultRetrofit().create(ChatRoomService.class).updatePermissionConfig(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }

    public static Observable<BaseResponseEntity> wearDress(String roomId, String dressId, int wearStatus) {
        // Filled through getOptions() setters; wearStatus is an int passed as is.
        ReqWearDress reqParams = new ReqWearDress();
        reqParams.getOptions().setRoomId(roomId);
        reqParams.getOptions().setDressId(dressId);
        reqParams.getOptions().setWearStatus(wearStatus);
        return getDefaultRetrofit().create(ChatRoomService.class).wearDress(reqParams).compose(RxSchedulersHelper.threadOnIOMain());
    }



}
