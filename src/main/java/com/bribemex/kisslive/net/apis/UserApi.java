/*
 * Static wrappers that turn plain arguments into request bodies and send them as POST calls
 * declared in the nested UserService Retrofit interface. They cover friends and follows, black and
 * shield lists, profile lookups, wallet and income history, purchases, store payment callbacks,
 * email and password account flows, and profile editing. Each public method fills a new request
 * entity's options, and a few also fill its common user id. It then creates a UserService from the
 * shared default Retrofit instance, invokes one endpoint, composes the result with
 * RxSchedulersHelper.threadOnIOMain and returns the Observable. No state is kept between calls;
 * boolean arguments become "1"/"2" flags or type strings before sending.
 */
package com.bribemex.kisslive.net.apis;

import android.text.TextUtils;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.PhotoWallEntity;
import com.bribemex.kisslive.net.bean.req.BasePageReqEntity;
import com.bribemex.kisslive.net.bean.req.BaseReqEmptyUserIdEntity;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqApplyFriend;
import com.bribemex.kisslive.net.bean.req.ReqBagGiftsList;
import com.bribemex.kisslive.net.bean.req.ReqBatchAttention;
import com.bribemex.kisslive.net.bean.req.ReqBlackOther;
import com.bribemex.kisslive.net.bean.req.ReqCommonToUserId;
import com.bribemex.kisslive.net.bean.req.ReqDoRecharge;
import com.bribemex.kisslive.net.bean.req.ReqEditProfile;
import com.bribemex.kisslive.net.bean.req.ReqEmailBind;
import com.bribemex.kisslive.net.bean.req.ReqEmailBindChange;
import com.bribemex.kisslive.net.bean.req.ReqEmailCheckSMS;
import com.bribemex.kisslive.net.bean.req.ReqEmailLogin;
import com.bribemex.kisslive.net.bean.req.ReqEmailSMS;
import com.bribemex.kisslive.net.bean.req.ReqExParam;
import com.bribemex.kisslive.net.bean.req.ReqExchangeDiamondIncome;
import com.bribemex.kisslive.net.bean.req.ReqFootprint;
import com.bribemex.kisslive.net.bean.req.ReqForgetPwd;
import com.bribemex.kisslive.net.bean.req.ReqFriendsList;
import com.bribemex.kisslive.net.bean.req.ReqGetCloudStorageFilePath;
import com.bribemex.kisslive.net.bean.req.ReqGooglePay;
import com.bribemex.kisslive.net.bean.req.ReqHuaWeiPay;
import com.bribemex.kisslive.net.bean.req.ReqPhoneBindChange;
import com.bribemex.kisslive.net.bean.req.ReqPresentGoods;
import com.bribemex.kisslive.net.bean.req.ReqPriceId;
import com.bribemex.kisslive.net.bean.req.ReqReCaptcha;
import com.bribemex.kisslive.net.bean.req.ReqRechargeInfo;
import com.bribemex.kisslive.net.bean.req.ReqReplyFriendRequest;
import com.bribemex.kisslive.net.bean.req.ReqReportUser;
import com.bribemex.kisslive.net.bean.req.ReqShieldUserEntity;
import com.bribemex.kisslive.net.bean.req.ReqSpecialSwitch;
import com.bribemex.kisslive.net.bean.req.ReqTaskId;
import com.bribemex.kisslive.net.bean.req.ReqTransfer;
import com.bribemex.kisslive.net.bean.req.ReqTypeEntity;
import com.bribemex.kisslive.net.bean.req.ReqUpdateVoice;
import com.bribemex.kisslive.net.bean.req.ReqUseDressUp;
import com.bribemex.kisslive.net.bean.req.ReqUseProp;
import com.bribemex.kisslive.net.bean.req.ReqUserId;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.RelationInfo;
import com.bribemex.kisslive.net.bean.resp.ReqListCommon;
import com.bribemex.kisslive.net.bean.resp.RespAppInit;
import com.bribemex.kisslive.net.bean.resp.RespAttentionStatus;
import com.bribemex.kisslive.net.bean.resp.RespBagGiftsList;
import com.bribemex.kisslive.net.bean.resp.RespBlackList;
import com.bribemex.kisslive.net.bean.resp.RespChangeBindPhone;
import com.bribemex.kisslive.net.bean.resp.RespCheckPwd;
import com.bribemex.kisslive.net.bean.resp.RespCrystalList;
import com.bribemex.kisslive.net.bean.resp.RespDoRecharge;
import com.bribemex.kisslive.net.bean.resp.RespDressUp;
import com.bribemex.kisslive.net.bean.resp.RespExchangeInfo;
import com.bribemex.kisslive.net.bean.resp.RespFirstPayAward;
import com.bribemex.kisslive.net.bean.resp.RespFootprint;
import com.bribemex.kisslive.net.bean.resp.RespFriendsList;
import com.bribemex.kisslive.net.bean.resp.RespFriendsRequests;
import com.bribemex.kisslive.net.bean.resp.RespGetCloudStorageFilePath;
import com.bribemex.kisslive.net.bean.resp.RespGooglePay;
import com.bribemex.kisslive.net.bean.resp.RespHuaWeiPay;
import com.bribemex.kisslive.net.bean.resp.RespIncomeHistory;
import com.bribemex.kisslive.net.bean.resp.RespIncomeInfo;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespMyDressUp;
import com.bribemex.kisslive.net.bean.resp.RespMyPack;
import com.bribemex.kisslive.net.bean.resp.RespProfile;
import com.bribemex.kisslive.net.bean.resp.RespProfileGiftList;
import com.bribemex.kisslive.net.bean.resp.RespProfileMedals;
import com.bribemex.kisslive.net.bean.resp.RespRechargeDiamondHistory;
import com.bribemex.kisslive.net.bean.resp.RespRechargeInfo;
import com.bribemex.kisslive.net.bean.resp.RespShieldList;
import com.bribemex.kisslive.net.bean.resp.RespSimpleUserTalkInfo;
import com.bribemex.kisslive.net.bean.resp.RespTaskEntity;
import com.bribemex.kisslive.net.bean.resp.RespToast;
import com.bribemex.kisslive.net.bean.resp.RespUseProp;
import com.bribemex.kisslive.net.bean.resp.RespUserGold;
import com.bribemex.kisslive.net.bean.resp.RespValidateImgCode;
import com.bribemex.kisslive.net.bean.resp.RespWebToken;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.util.SecretBase64;
import com.bribemex.kisslive.net.util.SecretUtil;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.TopLevelKt;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户信息相关接口
 */
public class UserApi extends BaseApi {


    /**
     * 加好友
     *
     * @param toUserId     对方userId
     * @param applyContent 申请内容
     */
    public static Observable<RespToast> applyFriend(String toUserId, String applyContent) {
        // Starts the friend request body; toUserId and applyContent are copied exactly as given,
        // with no null or empty check in this method, so any validation is left to callers and to
        // the server.
        ReqApplyFriend body = new ReqApplyFriend();
        body.options.toUserId = toUserId;
        body.options.applyContent = applyContent;

        // Tracking runs synchronously inside this method, before the Observable is returned, so
        // the event is recorded for every call even if the caller never subscribes or the request
        // later fails.
        TopLevelKt.track("add_friend");

        // A second, more specific event is added only when RoomDataCenter reports the current room
        // as public; in that case both events are tracked for one call, otherwise only the generic
        // one.
        if (RoomDataCenter.getInstance().isPublicRoom()) {
            TopLevelKt.track("add_friend_In_The_Hill");
        }

        // Every public method ends with this same chain: a UserService proxy is created from the
        // default Retrofit instance, one endpoint is invoked with the filled body, and the shared
        // RxSchedulersHelper transformer is composed onto the result.
        return getDefaultRetrofit().create(UserService.class)
                .applyFriend(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户信息查看时，加关注
     *
     * @param toUserId 对方userId
     */
    public static Observable<Object> doAttention(String toUserId) {
        // Convenience overload that delegates with isCurrentRoomUser set to false, so the
        // isCurrentRoomOwner field is never written and keeps the entity's default.
        return doAttention(toUserId, false);
    }

    /**
     * 用户信息查看时，加关注（直播间中特殊处理）
     *
     * @param toUserId          对方userId
     * @param isCurrentRoomUser 是否当前直播间中的用户
     */
    public static Observable<Object> doAttention(String toUserId, boolean isCurrentRoomUser) {
        // ReqCommonToUserId is shared by doAttention, getAttentionStatus and cancelAttention; of
        // these three, only this method can also set isCurrentRoomOwner.
        ReqCommonToUserId body = new ReqCommonToUserId();
        body.options.toUserId = toUserId;
        // The flag is assigned only when the argument is true; for false nothing is written, so
        // the field keeps whatever default ReqCommonToUserId gives it instead of an explicit
        // opposite value.
        if (isCurrentRoomUser) {
            // The parameter is named isCurrentRoomUser but the value "1" is stored in
            // isCurrentRoomOwner; a caller passing true always produces isCurrentRoomOwner = "1"
            // in the body.
            body.options.isCurrentRoomOwner = "1";
        }
        // The endpoint is declared as Observable<Object>, so callers get no typed payload and can
        // rely only on whether the Observable emits or errors.
        return getDefaultRetrofit().create(UserService.class)
                .doAttention(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 判断用户是否被关注
     *
     * @param toUserId : string
     */
    public static Observable<RespAttentionStatus> getAttentionStatus(
            String toUserId) {
        // Same body shape as doAttention without the room flag; only the endpoint differs, and
        // this one returns a typed RespAttentionStatus instead of Object.
        ReqCommonToUserId body = new ReqCommonToUserId();
        body.options.toUserId = toUserId;
        return getDefaultRetrofit().create(UserService.class)
                .getAttentionStatus(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取背包礼物列表
     *
     * @param pid : string
     */
    public static Observable<RespBagGiftsList> getBagGiftsList(
            String pid) {
        // pid is copied unchanged into ReqBagGiftsList.options.pid; a null pid is sent as given
        // since nothing here checks it.
        ReqBagGiftsList body = new ReqBagGiftsList();
        body.options.pid = pid;
        return getDefaultRetrofit().create(UserService.class)
                .getBagGiftsList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 黑名单列表
     *
     * @param rowStart 当前页
     * @param rows     页大小
     */
    public static Observable<RespBlackList> getBlackList(int rowStart, int rows) {
        // A class from the resp package, ReqListCommon, serves here as a request body; rowStart
        // and rows are forwarded unchanged, with no bounds check, so paging rules come from the
        // caller.
        ReqListCommon body = new ReqListCommon();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getBlackList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取云存储上传文件路径
     */
    public static Observable<RespGetCloudStorageFilePath> getCloudStorageFilePath(Constants.CloudStorageBusinessTypeEnum businessType) {
        // businessType.getCode() dereferences the enum argument, so passing a null businessType
        // throws NullPointerException here before any body is sent.
        ReqGetCloudStorageFilePath body = new ReqGetCloudStorageFilePath();
        body.options.businessType = businessType.getCode();
        return getDefaultRetrofit().create(UserService.class)
                .getCloudStorageFilePath(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取水晶棒列表
     */
    public static Observable<RespCrystalList> getCrystalList(int rowStart, int rows) {
        // BasePageReqEntity carries the paging fields; unlike getFriendsApplyList, which uses the
        // same entity, this method leaves currentTimeMillis at its default.
        BasePageReqEntity body = new BasePageReqEntity();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getCrystalList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取当前用户webToken
     */
    public static Observable<RespWebToken> getCurrentUserWebToken() {
        // A bare BaseReqEntity with no options is enough for this call; the request carries only
        // whatever the base entity supplies on its own.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getCurrentUserWebToken(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取兑换钻石的钻石数量和价格
     *
     * @param type 兑换类型
     */
    public static Observable<RespExchangeInfo> getExchangeInfo(String type) {
        // The exchange type string is forwarded verbatim; the same String type is later sent by
        // exchangeIncome, so both calls should receive matching values from the caller.
        ReqTypeEntity body = new ReqTypeEntity();
        body.options.type = type;
        return getDefaultRetrofit().create(UserService.class)
                .getExchangeInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 浏览记录列表
     */
    public static Observable<RespFootprint> getFootprint(String flag, int rowStart, int rows) {
        // flag is forwarded alongside the two paging fields; all three values are copied as given
        // with no defaulting.
        ReqFootprint body = new ReqFootprint();
        body.options.flag = flag;
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getFootprint(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 好友申请列表
     *
     * @param rowStart 当前页实际数量
     * @param rows     页大小
     */
    public static Observable<RespFriendsRequests> getFriendsApplyList(int rowStart, int rows, long currentTimeMillis) {
        // currentTimeMillis comes from the parameter rather than the clock here, so the caller
        // decides which timestamp accompanies each page and can pass the same value for successive
        // pages.
        BasePageReqEntity body = new BasePageReqEntity();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        body.options.currentTimeMillis = currentTimeMillis;
        return getDefaultRetrofit().create(UserService.class)
                .getFriendsApplyList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 好友关注和粉丝列表
     *
     * @param attentionType 关注类型
     */
    public static Observable<RespFriendsList> getFriendsList(String attentionType, int rowStart, int rows) {
        // Delegates with inInvitationTab set to false, so invitationInRoom is never written and
        // keeps the ReqFriendsList default.
        return getFriendsList(attentionType, rowStart, rows, false);
    }

    /**
     * 好友关注和粉丝列表
     * 在直播间内使用
     *
     * @param attentionType 关注类型
     */
    public static Observable<RespFriendsList> getFriendsList(String attentionType, int rowStart, int rows, boolean inInvitationTab) {
        // attentionType is a string chosen by the caller and passed through unchanged, together
        // with the paging values.
        ReqFriendsList body = new ReqFriendsList();
        body.options.attentionType = attentionType;
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        //是否邀请tab
        if (inInvitationTab)
            body.options.invitationInRoom = "1";
        // invitationInRoom is set to "1" only when inInvitationTab is true; otherwise it is left
        // untouched rather than set to an explicit opposite value.
        return getDefaultRetrofit().create(UserService.class)
                .getFriendsList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币明细
     *
     * @param type     类型
     * @param rowStart 当前页
     * @param rows     页大小
     */
    public static Observable<RespRechargeDiamondHistory> getGoldDetail(int type, int rowStart, int rows) {
        // Among the list calls using ReqListCommon, only this method sets options.type;
        // getBlackList, getIncomeDiamondHistory and the two recharge history calls leave it at its
        // default.
        ReqListCommon body = new ReqListCommon();
        body.options.type = type;
        body.options.rowStart = rowStart;
        body.options.rows = rows;

        // The response type RespRechargeDiamondHistory is the same one returned by
        // getRechargeDiamondHistory and getRechargeGoldHistory, so callers can handle all three
        // results with the same code.
        return getDefaultRetrofit().create(UserService.class)
                .getGoldDetail(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 可提现钻石收益记录
     *
     * @param rowStart 当前页实际数量
     * @param rows     页大小
     */
    public static Observable<RespIncomeHistory> getIncomeDiamondHistory(int rowStart, int rows) {
        // Paging values only; no type field is set, so ReqListCommon.options.type keeps its
        // default for this endpoint.
        ReqListCommon body = new ReqListCommon();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getIncomeDiamondHistory(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取user收到的的礼物
     */
    public static Observable<RespProfileGiftList> getProfileGiftList(String userId) {
        // ReqUserId with only userId filled is reused by getProfileGiftList, getProfileInfo,
        // getProfileMedals and getUserSimpleInfo; just the endpoint and response type differ.
        ReqUserId body = new ReqUserId();
        body.options.userId = userId;
        return getDefaultRetrofit().create(UserService.class)
                .getProfileGiftList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户主页基本信息
     */
    public static Observable<RespProfile> getProfileInfo(String userId) {
        // The userId identifies whose profile is fetched; it is placed in options, not in the
        // common section that reCaptcha and the email calls fill.
        ReqUserId body = new ReqUserId();
        body.options.userId = userId;
        return getDefaultRetrofit().create(UserService.class)
                .getProfileInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 各个勋章id分类数量
     */
    public static Observable<RespProfileMedals> getProfileMedals(String userId) {
        // Same request as getProfileInfo, sent to the endpoint that returns RespProfileMedals.
        ReqUserId body = new ReqUserId();
        body.options.userId = userId;
        return getDefaultRetrofit().create(UserService.class)
                .getProfileMedals(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 钻石收入记录
     *
     * @param rowStart 当前页实际数量
     * @param rows     页大小
     */
    public static Observable<RespRechargeDiamondHistory> getRechargeDiamondHistory(int rowStart, int rows) {
        // Paging values forwarded unchanged; the response type matches getGoldDetail and
        // getRechargeGoldHistory.
        ReqListCommon body = new ReqListCommon();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getRechargeDiamondHistory(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币记录
     *
     * @param rowStart 当前页实际数量
     * @param rows     页大小
     */
    public static Observable<RespRechargeDiamondHistory> getRechargeGoldHistory(int rowStart, int rows) {
        // Identical body to getRechargeDiamondHistory; only the endpoint called differs.
        ReqListCommon body = new ReqListCommon();
        body.options.rowStart = rowStart;
        body.options.rows = rows;
        return getDefaultRetrofit().create(UserService.class)
                .getRechargeGoldHistory(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 充值信息
     *
     * @param position 位置
     */
    public static Observable<RespRechargeInfo> getRechargeInfo(String position) {
        // position is forwarded verbatim as a string; this method adds no default when it is null
        // or empty.
        ReqRechargeInfo body = new ReqRechargeInfo();
        body.options.position = position;
        return getDefaultRetrofit().create(UserService.class)
                .getRechargeInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 用户简要信息
     */
    public static Observable<RespSimpleUserTalkInfo> getUserSimpleInfo(String userId) {
        // Same ReqUserId shape as the profile calls, returning the shorter RespSimpleUserTalkInfo.
        ReqUserId body = new ReqUserId();
        body.options.userId = userId;
        return getDefaultRetrofit().create(UserService.class)
                .getUserSimpleInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * google pay支付后，传递支付信息到业务后台
     *
     * @param packageName 包名
     * @param productId   商品id
     * @param token       购买的时候的凭证
     */
    public static Observable<RespGooglePay> googlePay(String packageName, String productId, String token) {
        // The package name, product id and purchase token are forwarded unchanged; no check of the
        // purchase happens in this method, and the result arrives as RespGooglePay.
        ReqGooglePay body = new ReqGooglePay();
        body.options.packageName = packageName;
        body.options.productId = productId;
        body.options.token = token;
        return getDefaultRetrofit().create(UserService.class)
                .googlePay(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * huaWei pay支付后，传递支付信息到业务后台
     *
     * @param inAppPurchaseData          购买的凭证
     * @param inAppPurchaseDataSignature 购买的凭证签名
     */
    public static Observable<RespHuaWeiPay> huaWeiPay(String inAppPurchaseData, String inAppPurchaseDataSignature) {
        // The purchase data and its signature are forwarded as the two strings received, with no
        // parsing or checking in this method.
        ReqHuaWeiPay body = new ReqHuaWeiPay();
        body.options.inAppPurchaseData = inAppPurchaseData;
        body.options.inAppPurchaseDataSignature = inAppPurchaseDataSignature;
        return getDefaultRetrofit().create(UserService.class)
                .huaWeiPay(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币赠送礼物
     *
     * @param priceId  物品价格ID
     * @param toUserId 赠送给指定用户
     * @param type     类型
     */
    public static Observable<BaseResponseEntity> presentGoods(String priceId, String toUserId, int type) {
        // priceId and toUserId are strings while type is an int; all three are copied as given.
        ReqPresentGoods body = new ReqPresentGoods();
        body.options.priceId = priceId;
        body.options.toUserId = toUserId;
        body.options.type = type;
        return getDefaultRetrofit().create(UserService.class)
                .presentGoods(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币购买服装
     * <p>
     * type String	  支付类型 purchase 首次购买 , renewal 续期
     * priceId String     价格活动id
     */
    public static Observable<DressEntity> purchaseDress(String priceId, boolean purchase) {
        // The boolean becomes a type string: true sends "purchase", false sends "renewal"; for
        // example purchaseDress("42", false) sends priceId "42" with type "renewal".
        ReqPriceId body = new ReqPriceId();
        body.options.priceId = priceId;
        body.options.type = (purchase ? "purchase" : "renewal");
        return getDefaultRetrofit().create(UserService.class)
                .purchaseDress(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币购买道具
     * <p>
     * type String	  支付类型 purchase 首次购买 , renewal 续期
     * priceId String     价格活动id
     */
    public static Observable<DressEntity> purchaseProps(String priceId, boolean purchase) {
        // Same priceId and type mapping as purchaseDress, sent to a different endpoint; the
        // response is also parsed as DressEntity.
        ReqPriceId body = new ReqPriceId();
        body.options.priceId = priceId;
        body.options.type = (purchase ? "purchase" : "renewal");
        return getDefaultRetrofit().create(UserService.class)
                .purchaseProps(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 金币购买房间装扮
     * <p>
     * type String	  支付类型 purchase 首次购买 , renewal 续期
     * priceId String     价格活动id
     */
    public static Observable<DressEntity> purchaseRoomBgDress(String priceId, boolean purchase) {
        // Third use of the purchase/renewal mapping, this time for room backgrounds; the response
        // type is again DressEntity.
        ReqPriceId body = new ReqPriceId();
        body.options.priceId = priceId;
        body.options.type = (purchase ? "purchase" : "renewal");
        return getDefaultRetrofit().create(UserService.class)
                .purchaseRoomBgDress(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 刷新校验码
     */
    public static Observable<RespValidateImgCode> reCaptcha(String captcha,
                                                     String validateImgType,
                                                     String areaCode,
                                                     String phone,
                                                     String smsCategory,
                                                     String email,
                                                     String emailAuthType) {
        // Unlike most methods here, this one writes common.userId itself rather than leaving the
        // common section as the entity builds it.
        ReqReCaptcha body = new ReqReCaptcha();
        // When getUser() returns null, userId is set to an empty string and getUserId() is not
        // called; otherwise the provider's id is used. checkEmailCode, checkHasPwd and forgetPwd
        // use the same guard.
        body.common.userId = UserAccountProvider.instance().getUser() == null ? ""
                : UserAccountProvider.instance().getUserId();
        // All seven option strings are copied as given, nulls included; this method does not
        // choose between the phone and email fields.
        body.options.captcha = captcha;
        body.options.validateImgType = validateImgType;
        body.options.areaCode = areaCode;
        body.options.phone = phone;
        body.options.smsCategory = smsCategory;
        body.options.email = email;
        body.options.emailAuthType = emailAuthType;
        return getDefaultRetrofit().create(UserService.class)
                .reCaptcha(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 领取任务奖励
     *
     * @param taskId 任务id
     */
    public static Observable<RespToast> receiveTask(String taskId) {
        // taskId is forwarded unchanged; the result arrives as RespToast, the same type
        // applyFriend returns.
        ReqTaskId body = new ReqTaskId();
        body.options.taskId = taskId;
        return getDefaultRetrofit().create(UserService.class)
                .receiveTask(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 回复好友请求
     *
     * @param applyId 申请id
     * @param accept  是否同意
     */
    public static Observable<Object> replyFriendApply(String applyId, boolean accept) {
        // accept maps to applyStatus: true sends "1", false sends "2"; for example
        // replyFriendApply("7", false) sends applyId "7" with applyStatus "2".
        ReqReplyFriendRequest body = new ReqReplyFriendRequest();
        body.options.applyId = applyId;
        body.options.applyStatus = accept ? "1" : "2";
        return getDefaultRetrofit().create(UserService.class)
                .replyFriendApply(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 举报用户
     *
     * @param toUserId      被举报者id
     * @param reportContent 举报原因
     */
    public static Observable<Object> reportUser(String toUserId, String reportContent) {
        // The reported user id and the reason text are both copied unchanged into the body.
        ReqReportUser body = new ReqReportUser();
        body.options.toUserId = toUserId;
        body.options.reportContent = reportContent;
        return getDefaultRetrofit().create(UserService.class)
                .reportUser(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }


    /**
     * 绑定邮箱
     *
     * @param email 邮箱号
     */
    public static Observable<BaseResponseEntity> bindEmail(String email) {
        // Only the email address is sent; checking its format is left to callers.
        ReqEmailBind body = new ReqEmailBind();
        body.options.email = email;
        return getDefaultRetrofit().create(UserService.class)
                .bindEmail(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 加入黑名單
     *
     * @param toUserId   对方userId
     * @param blackState 是否加入黑名单
     */
    public static Observable<Object> blackOther(String toUserId, boolean blackState) {
        // ReqBlackOther is filled through getOptions() and setters, unlike most bodies here, which
        // assign public fields of options directly.
        ReqBlackOther body = new ReqBlackOther();
        body.getOptions().setToUserId(toUserId);
        // blackState true sends "1" and false sends "2", the same true/false encoding used by
        // replyFriendApply and useDressUp.
        body.getOptions().setBlackState(blackState ? "1" : "2");
        return getDefaultRetrofit().create(UserService.class)
                .blackOther(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 取消关注
     *
     * @param toUserId 对方userId
     */
    public static Observable<Object> cancelAttention(String toUserId) {
        // Same ReqCommonToUserId as doAttention but without the room flag, sent to the cancel
        // endpoint.
        ReqCommonToUserId body = new ReqCommonToUserId();
        body.options.toUserId = toUserId;
        return getDefaultRetrofit().create(UserService.class)
                .cancelAttention(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 更换绑定邮箱
     *
     * @param oldEmail 原邮箱
     * @param newEmail 新邮箱
     */
    public static Observable<BaseResponseEntity> changeBindEmail(String oldEmail, String newEmail) {
        // Old and new addresses are both required fields of the body and are copied as given.
        ReqEmailBindChange body = new ReqEmailBindChange();
        body.options.oldEmail = oldEmail;
        body.options.newEmail = newEmail;
        return getDefaultRetrofit().create(UserService.class)
                .changeBindEmail(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 更换绑定手机号码
     *
     * @param oldPhone 原手机号码
     * @param newPhone 新手机号码
     * @param authCode 验证码
     * @param areaCode 区号
     */
    public static Observable<RespChangeBindPhone> changeBindPhone(String oldPhone, String newPhone, String authCode,
                                                           String areaCode) {
        // All four strings, including the verification code and area code, are copied unchanged;
        // this method does no formatting of the phone numbers.
        ReqPhoneBindChange body = new ReqPhoneBindChange();
        body.options.oldPhone = oldPhone;
        body.options.newPhone = newPhone;
        body.options.authCode = authCode;
        body.options.areaCode = areaCode;
        return getDefaultRetrofit().create(UserService.class)
                .changeBindPhone(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 验证邮箱验证码是否正确
     *
     * @param email         邮箱号码
     * @param authCode      验证码
     * @param emailAuthType 验证类型
     */
    public static Observable<BaseResponseEntity> checkEmailCode(String email, String authCode, int emailAuthType) {
        // Same logged-in guard as reCaptcha; emailAuthType is an int here, while reCaptcha
        // receives its emailAuthType as a String.
        ReqEmailCheckSMS body = new ReqEmailCheckSMS();
        body.common.userId = UserAccountProvider.instance().getUser() == null ? ""
                : UserAccountProvider.instance().getUserId();
        body.options.email = email;
        body.options.authCode = authCode;
        body.options.emailAuthType = emailAuthType;
        return getDefaultRetrofit().create(UserService.class)
                .checkEmailCode(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 检测是否有设置密碼
     */
    public static Observable<RespCheckPwd> checkHasPwd() {
        // Only the common user id is filled, and only when a user object exists; the body has no
        // options to set.
        BaseReqEmptyUserIdEntity body = new BaseReqEmptyUserIdEntity();
        body.common.userId = UserAccountProvider.instance().getUser() == null ? ""
                : UserAccountProvider.instance().getUserId();
        return getDefaultRetrofit().create(UserService.class)
                .checkHasPwd(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 删除好友申请列表里的item
     *
     * @param applyId 申请id
     */
    public static Observable<Object> delFriendsApplyItem(String applyId) {
        // Reuses ReqReplyFriendRequest with only applyId filled; applyStatus is left at its
        // default because deletion needs no accept or reject value.
        ReqReplyFriendRequest body = new ReqReplyFriendRequest();
        body.options.applyId = applyId;
        return getDefaultRetrofit().create(UserService.class)
                .delFriendsApplyItem(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 删除好友
     *
     * @param toUserId 对方userId
     */
    public static Observable<Object> deleteFriend(String toUserId) {
        // Reuses ReqApplyFriend with only toUserId set, leaving applyContent at its default;
        // unlike applyFriend, no tracking events are logged, and the service method called is
        // delFriend.
        ReqApplyFriend body = new ReqApplyFriend();
        body.options.toUserId = toUserId;
        return getDefaultRetrofit().create(UserService.class)
                .delFriend(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 点击充值，后台创建订单
     *
     * @param rechargeId   充值id
     * @param currencyType 货币类型
     */
    public static Observable<RespDoRecharge> doRecharge(String rechargeId, String currencyType) {
        // rechargeId and currencyType are forwarded unchanged; the RespDoRecharge result is what
        // the caller receives for the created order.
        ReqDoRecharge body = new ReqDoRecharge();
        body.options.rechargeId = rechargeId;
        body.options.currencyType = currencyType;
        return getDefaultRetrofit().create(UserService.class)
                .doRecharge(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 邮箱登录
     * <p>
     * 账号信息以 "email;pwd" 拼接后加密再提交
     */
    public static Observable<RespLogin> emailLogin(String authCode, String email, String pwd, int type,
                                            Boolean restoreAccountFlag) {
        // Credentials are not placed in the body as separate fields; email and password are sent
        // together in the single account field.
        ReqEmailLogin body = new ReqEmailLogin();
        String account = email + ";" + pwd;
        try {
            // The joined text is turned into bytes, passed through SecretUtil.encryptMode and then
            // SecretBase64.encode, and account is replaced by the result; String.getBytes()
            // without a charset uses the platform default, UTF-8 on Android.
            account = SecretBase64.encode(SecretUtil.encryptMode(account.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The account value is assigned after the try block, so it holds whatever value account
        // has at that point.
        body.options.account = account;
        body.options.type = type;
        body.options.authCode = authCode;
        // restoreAccountFlag is a boxed Boolean and is passed through as is, so null is possible
        // and is sent unchanged.
        body.options.restoreAccountFlag = restoreAccountFlag;
        return getDefaultRetrofit().create(UserService.class)
                .emailLogin(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 将可提现钻石兑换为金币
     *
     * @param exchangeIncome 要兑换的可提现钻石数量
     * @param type           兑换类型
     */
    public static Observable<Object> exchangeIncome(long exchangeIncome, String type) {
        // The amount is a long, so values beyond the int range are accepted; type is the same
        // exchange type string used by getExchangeInfo.
        ReqExchangeDiamondIncome body = new ReqExchangeDiamondIncome();
        body.options.exchangeIncome = exchangeIncome;
        body.options.type = type;
        return getDefaultRetrofit().create(UserService.class)
                .exchangeIncome(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 重置密碼
     *
     * @param pwd   密碼
     * @param phone 手机号码
     * @param email 邮箱号码
     */
    public static Observable<BaseResponseEntity> forgetPwd(String pwd, String phone, String email) {
        // Same logged-in guard as the other account calls; pwd, phone and email are all copied as
        // given, with no check that either phone or email is present.
        ReqForgetPwd body = new ReqForgetPwd();
        body.common.userId = UserAccountProvider.instance().getUser() == null ? ""
                : UserAccountProvider.instance().getUserId();
        body.options.pwd = pwd;
        body.options.phone = phone;
        body.options.email = email;
        return getDefaultRetrofit().create(UserService.class)
                .forgetPwd(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * app初始化信息
     */
    public static Observable<RespAppInit> getAppInit() {
        // No arguments: a new BaseReqEntity is the whole body, and the RespAppInit result is
        // returned to the caller.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getAppInit(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 会员购买服饰列表
     */
    public static Observable<RespDressUp> getDressUp() {
        // Parameterless call; the body is an empty BaseReqEntity, like the other list fetches that
        // follow.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getDressUp(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 首充奖励信息
     */
    public static Observable<RespFirstPayAward> getFirstRechargeReward() {
        // Parameterless call returning RespFirstPayAward; nothing beyond the base entity is sent.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getFirstRechargeReward(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取钻石收益和提现比例
     */
    public static Observable<RespIncomeInfo> getIncomeInfo() {
        // Parameterless call returning RespIncomeInfo; the base entity is the entire request.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getIncomeInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 我的装扮列表
     */
    public static Observable<RespMyDressUp> getMyDressUp() {
        // Fetches the current user's owned items with an empty BaseReqEntity; who the current user
        // is comes from the base entity rather than an argument.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getMyDressUp(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取个人背包信息
     */
    public static Observable<RespMyPack> getMyPack() {
        // Parameterless call returning RespMyPack; useProp later sends the chosen item's propId.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getMyPack(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取关注、粉丝数量
     */
    public static Observable<RelationInfo> getRelationInfo() {
        // Parameterless call; the RelationInfo type comes from the resp package without the Resp
        // prefix used by the others.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getRelationInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取屏蔽列表
     */
    public static Observable<RespShieldList> getShieldList() {
        // Parameterless call returning RespShieldList; shieldUser adds entries to the list this
        // call returns.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getShieldList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取用户任务列表
     */
    public static Observable<RespTaskEntity> getTaskList() {
        // Parameterless call returning RespTaskEntity; receiveTask sends the taskId of an item
        // from this list.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .getTaskList(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * net 获取用户余额
     */
    public static Observable<RespUserGold> updateUserGold() {
        // Despite the update name, this only requests the balance with an empty body; it does not
        // change any local state itself.
        BaseReqEntity body = new BaseReqEntity();
        return getDefaultRetrofit().create(UserService.class)
                .updateUserGold(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 获取邮箱验证码
     *
     * @param email 邮箱号码
     * @param type  验证码类型
     */
    public static Observable<BaseResponseEntity> sendEmailCode(String email, int type) {
        // The code type is an int, while reCaptcha receives the email-related type as a String;
        // both values are forwarded unchanged.
        ReqEmailSMS body = new ReqEmailSMS();
        body.options.email = email;
        body.options.type = type;
        return getDefaultRetrofit().create(UserService.class)
                .sendEmailCode(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 屏蔽用户
     *
     * @param userId 对方userId
     */
    public static Observable<BaseResponseEntity> shieldUser(String userId) {
        // ReqShieldUserEntity names the target field userId, whereas most other user-targeting
        // bodies here use toUserId.
        ReqShieldUserEntity body = new ReqShieldUserEntity();
        body.options.userId = userId;
        return getDefaultRetrofit().create(UserService.class)
                .shieldUser(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 开关接口
     *
     * @param switchType 开关类型
     */
    public static Observable<BaseResponseEntity> specialSwitch(int switchType) {
        // switchType is an int forwarded unchanged; its meaning is decided by the caller and the
        // server.
        ReqSpecialSwitch body = new ReqSpecialSwitch();
        body.options.switchType = switchType;
        return getDefaultRetrofit().create(UserService.class)
                .specialSwitch(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 转帐
     *
     * @param toUserId 对方userId
     * @param gold     转帐金币数量
     */
    public static Observable<BaseResponseEntity> transfer(String toUserId, int gold) {
        // gold is an int, so a transfer amount cannot exceed Integer.MAX_VALUE; no sign or range
        // check is done in this method.
        ReqTransfer body = new ReqTransfer();
        body.options.toUserId = toUserId;
        body.options.gold = gold;
        return getDefaultRetrofit().create(UserService.class)
                .transfer(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 更新个人主页语音介绍
     */
    public static Observable<Object> updateVoiceIntroduction(String voiceIntroduction, int duration) {
        // The voice reference and its duration are sent together; updateSelfInfo sends the same
        // pair only when the voice value is non-empty.
        ReqUpdateVoice body = new ReqUpdateVoice();
        body.options.voiceIntroduction = voiceIntroduction;
        body.options.duration = duration;
        return getDefaultRetrofit().create(UserService.class)
                .updateVoiceIntroduction(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 使用或取消 dressUp
     *
     * @param dressId   使用或取消的服装id
     * @param useStatus true 使用, false 取消
     */
    public static Observable<Object> useDressUp(String dressId, boolean useStatus) {
        // useStatus true sends "1" (use) and false sends "2" (cancel); the service method this
        // calls is named useDress.
        ReqUseDressUp body = new ReqUseDressUp();
        body.options.dressId = dressId;
        body.options.useStatus = useStatus ? "1" : "2";
        return getDefaultRetrofit().create(UserService.class)
                .useDress(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 使用道具
     *
     * @param propId   道具id
     * @param toUserId 目标用户id
     * @param amount   使用数量
     * @param exParam  扩展字段
     */
    public static Observable<RespUseProp> useProp(String propId, String toUserId, int amount, ReqExParam exParam) {
        // exParam is assigned by reference, not copied, so the body holds the same ReqExParam
        // object the caller passed.
        ReqUseProp body = new ReqUseProp();
        body.options.propId = propId;
        body.options.toUserId = toUserId;
        body.options.amount = amount;
        body.options.exParam = exParam;
        return getDefaultRetrofit().create(UserService.class)
                .useProp(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 批量关注
     *
     * @param userIds 对方userId列表
     */
    public static Observable<Object> batchAttention(List<String> userIds) {
        // The list is handed to the setter as received; an empty list is sent as is, since nothing
        // checks it.
        ReqBatchAttention body = new ReqBatchAttention();
        body.getOptions().setUserIds(userIds);
        return getDefaultRetrofit().create(UserService.class)
                .batchAttention(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }

    /**
     * 更新个人资料
     */
    public static Observable<RespLogin> updateSelfInfo(String headImg,
                                                String nickName,
                                                String birthday,
                                                String sex,
                                                String hometownId,
                                                String description,
                                                String invitationCode) {
        // Delegates with no voice, duration 0, null lists, bSwitch false and no dynamic content,
        // so those branches are skipped; description still becomes "" when it is empty.
        return updateSelfInfo(headImg, nickName, birthday, sex,
                hometownId, description, null, 0,
                null, null, null,
                false, null, invitationCode);
    }

    /**
     * 更新个人资料，空值的字段不提交
     *
     * @param bSwitch        是否同时发布动态
     * @param dynamicContent 动态内容
     */
    public static Observable<RespLogin> updateSelfInfo(String headImg,
                                                String nickName,
                                                String birthday,
                                                String sex,
                                                String hometownId,
                                                String description,
                                                String voiceIntroduction,
                                                int duration,
                                                List<String> interests,
                                                List<String> purposes,
                                                List<PhotoWallEntity> photoWall,
                                                Boolean bSwitch,
                                                String dynamicContent,
                                                String invitationCode) {
        // Each optional string is set only when TextUtils.isEmpty reports it as neither null nor
        // empty; skipped fields keep ReqEditProfile's defaults, which the method doc says are not
        // submitted.
        ReqEditProfile body = new ReqEditProfile();
        // An empty headImg leaves the field unset, so passing "" cannot clear the current image
        // through this method.
        if (!TextUtils.isEmpty(headImg)) {
            body.options.headImg = headImg;
        }
        if (!TextUtils.isEmpty(nickName)) {
            body.options.nickName = nickName;
        }
        if (!TextUtils.isEmpty(birthday)) {
            body.options.birthday = birthday;
        }
        if (!TextUtils.isEmpty(sex)) {
            body.options.sex = sex;
        }
        if (!TextUtils.isEmpty(hometownId)) {
            body.options.hometownId = hometownId;
        }
        // description is the exception to the skip rule: null or "" becomes an explicit "", so an
        // empty description is always sent rather than omitted.
        if (!TextUtils.isEmpty(description)) {
            body.options.description = description;
        } else {
            body.options.description = "";//允许为空
        }
        // duration is written only with a non-empty voiceIntroduction; for example voice null with
        // duration 30 sends neither field.
        if (!TextUtils.isEmpty(voiceIntroduction)) {
            body.options.voiceIntroduction = voiceIntroduction;
            body.options.duration = duration;
        }
        // Lists that CollectionUtil.isEmpty reports as empty are not sent, so this method cannot
        // submit an empty interests list.
        if (!CollectionUtil.isEmpty(interests)) {
            body.options.interests = interests;
        }
        if (!CollectionUtil.isEmpty(purposes)) {
            body.options.purposes = purposes;
        }
        // photoWall follows the same rule; a non-empty list is assigned by reference.
        if (!CollectionUtil.isEmpty(photoWall)) {
            body.options.photoWall = photoWall;
        }
        // bSwitch is a boxed Boolean and is auto-unboxed here, so passing null throws
        // NullPointerException; the shorter overload always passes false.
        if (bSwitch) {
            body.options.notifyDynamic = "1";
            // dynamicContent is sent only alongside notifyDynamic "1"; when bSwitch is false any
            // supplied content is dropped.
            body.options.dynamicContent = dynamicContent;
        }
        // invitationCode is assigned unconditionally, so null or empty values are placed in the
        // body, unlike the guarded fields above.
        body.options.invitationCode = invitationCode;
        return getDefaultRetrofit().create(UserService.class)
                .updateSelfInfo(body)
                .compose(RxSchedulersHelper.threadOnIOMain());
    }


    interface UserService {
        /**
         * 加好友
         *
         * @param body ReqApplyFriend
         */
        @POST("/api/user/applyFriend")
        Observable<RespToast> applyFriend(@Body ReqApplyFriend body);

        /**
         * 加关注
         *
         * @param body ReqCommonToUserId
         */
        @POST("/api/user/attentionUser")
        Observable<Object> doAttention(@Body ReqCommonToUserId body);

        /**
         * 判断用户是否被关注
         *
         * @param body ReqCommonToUserId
         */
        @POST("/api/user/attentionStatus")
        Observable<RespAttentionStatus> getAttentionStatus(@Body ReqCommonToUserId body);

        /**
         * 获取背包礼物列表
         */
        @POST("/api/normalBox/preview")
        Observable<RespBagGiftsList> getBagGiftsList(@Body ReqBagGiftsList body);

        /**
         * 黑名单列表
         *
         * @param body ReqListCommon
         */
        @POST("/api/user/blackList")
        Observable<RespBlackList> getBlackList(@Body ReqListCommon body);

        /**
         * 获取云存储上传文件路径
         */
        @POST("/api/file/getPath")
        Observable<RespGetCloudStorageFilePath> getCloudStorageFilePath(@Body ReqGetCloudStorageFilePath body);

        /**
         * 获取水晶棒列表
         */
        @POST("/api/recharge/crystalList")
        Observable<RespCrystalList> getCrystalList(@Body BasePageReqEntity body);

        /**
         * 获取用户webToken
         */
        @POST("/apiv1/user/getwebtk")
        Observable<RespWebToken> getCurrentUserWebToken(@Body BaseReqEntity body);

        /**
         * 获取兑换钻石的钻石数量和价格
         */
        @POST("/api/recharge/exchangeInfo")
        Observable<RespExchangeInfo> getExchangeInfo(@Body ReqTypeEntity body);

        /**
         * 浏览记录列表
         */
        @POST("/api/user/footprint")
        Observable<RespFootprint> getFootprint(@Body ReqFootprint body);

        /**
         * 好友申请列表
         *
         * @param body BasePageReqEntity
         */
        @POST("/api/user/getFriendsApplyList")
        Observable<RespFriendsRequests> getFriendsApplyList(@Body BasePageReqEntity body);

        /**
         * 好友关注和粉丝列表
         */
        @POST("/api/userExtend/friendList")
        Observable<RespFriendsList> getFriendsList(@Body ReqFriendsList body);

        /**
         * 金币明细
         */
        @POST("/api/recharge/listGoldRecord")
        Observable<RespRechargeDiamondHistory> getGoldDetail(@Body ReqListCommon body);

        /**
         * 可提现钻石收益记录
         *
         * @param body ReqListCommon
         */
        @POST("/api/recharge/incomeDiamondHistory")
        Observable<RespIncomeHistory> getIncomeDiamondHistory(@Body ReqListCommon body);

        /**
         * 获取user收到的的礼物
         */
        @POST("/api/user/getProfileGiftInfo")
        Observable<RespProfileGiftList> getProfileGiftList(@Body ReqUserId body);

        /**
         * 用户主页基本信息
         */
        @POST("/api/user/getProfileUserInfo")
        Observable<RespProfile> getProfileInfo(@Body ReqUserId body);

        /**
         * 各个勋章id分类数量
         */
        @POST("/api/user/getProfileDressUpInfo")
        Observable<RespProfileMedals> getProfileMedals(@Body ReqUserId body);

        /**
         * 钻石收入记录
         *
         * @param body ReqListCommon
         */
        @POST("/api/recharge/rechargeDiamondHistory")
        Observable<RespRechargeDiamondHistory> getRechargeDiamondHistory(@Body ReqListCommon body);

        /**
         * 金币记录
         *
         * @param body ReqListCommon
         */
        @POST("/api/recharge/rechargeGoldHistory")
        Observable<RespRechargeDiamondHistory> getRechargeGoldHistory(@Body ReqListCommon body);

        /**
         * 充值信息
         *
         * @param body ReqRechargeInfo
         */
        @POST("/api/recharge/googlePayRechargeInfo")
        Observable<RespRechargeInfo> getRechargeInfo(@Body ReqRechargeInfo body);

        /**
         * 用户简要信息
         *
         * @param body ReqUserId
         */
        @POST("/api/user/simpleInfo")
        Observable<RespSimpleUserTalkInfo> getUserSimpleInfo(@Body ReqUserId body);

        /**
         * 批量关注
         *
         * @param body ReqBatchAttention
         */
        @POST("/api/user/batchAttention")
        Observable<Object> batchAttention(@Body ReqBatchAttention body);

        /**
         * google pay支付后，传递支付信息到业务后台
         *
         * @param body ReqGooglePay
         */
        @POST("/api/billingCallbackGooglePay/googlePay")
        Observable<RespGooglePay> googlePay(@Body ReqGooglePay body);

        /**
         * huawei pay支付后，传递支付信息到业务后台
         *
         * @param body ReqHuaWeiPay
         */
        @POST("/api/billingCallbackHuaWeiPay/huaweiPay")
        Observable<RespHuaWeiPay> huaWeiPay(@Body ReqHuaWeiPay body);

        /**
         * 金币赠送礼物
         *
         * @param body ReqPresentGoods
         */
        @POST("/api/user/presentGoods")
        Observable<BaseResponseEntity> presentGoods(@Body ReqPresentGoods body);

        /**
         * 金币购买服装
         */
        @POST("/api/user/purchaseDress")
        Observable<DressEntity> purchaseDress(@Body ReqPriceId body);

        /**
         * 金币购买道具
         */
        @POST("/api/user/purchaseProps")
        Observable<DressEntity> purchaseProps(@Body ReqPriceId body);

        /**
         * 金币购买房间装扮
         */
        @POST("/api/user/purchaseRoomBg")
        Observable<DressEntity> purchaseRoomBgDress(@Body ReqPriceId body);

        /**
         * 刷新校验码
         */
        @POST("/api/app/reCaptcha")
        Observable<RespValidateImgCode> reCaptcha(@Body ReqReCaptcha body);

        /**
         * 领取任务奖励
         *
         * @param body ReqTaskId
         */
        @POST("/api/user/taskReceive")
        Observable<RespToast> receiveTask(@Body ReqTaskId body);

        /**
         * 回复好友请求
         *
         * @param body ReqReplyFriendRequest
         */
        @POST("/api/user/replyFriendApply")
        Observable<Object> replyFriendApply(@Body ReqReplyFriendRequest body);

        /**
         * 举报用户
         *
         * @param body ReqReportUser
         */
        @POST("/api/user/reportUser")
        Observable<Object> reportUser(@Body ReqReportUser body);

        /**
         * 绑定邮箱
         */
        @POST("/api/user/bindEmail")
        Observable<BaseResponseEntity> bindEmail(@Body ReqEmailBind body);

        /**
         * 加入黑名单
         */
        @POST("/api/user/blackOther")
        Observable<Object> blackOther(@Body ReqBlackOther body);

        /**
         * 取消关注
         */
        @POST("/api/user/attentionCancel")
        Observable<Object> cancelAttention(@Body ReqCommonToUserId body);

        /**
         * 更换绑定邮箱
         *
         * @param body ReqEmailBindChange
         */
        @POST("/api/user/changeBindEmail")
        Observable<BaseResponseEntity> changeBindEmail(@Body ReqEmailBindChange body);

        /**
         * 更换绑定手机号码
         *
         * @param body ReqPhoneBindChange
         */
        @POST("/api/user/changeBindUserPhone")
        Observable<RespChangeBindPhone> changeBindPhone(@Body ReqPhoneBindChange body);

        /**
         * 验证邮箱验证码是否正确
         *
         * @param body ReqEmailCheckSMS
         */
        @POST("/api/user/validateEmailAuthCode")
        Observable<BaseResponseEntity> checkEmailCode(@Body ReqEmailCheckSMS body);

        /**
         * 检测是否有设置密碼
         *
         * @param body BaseReqEmptyUserIdEntity
         */
        @POST("/api/userSetUp/checkHasBeenSetPwd")
        Observable<RespCheckPwd> checkHasPwd(@Body BaseReqEmptyUserIdEntity body);

        /**
         * 删除好友申请列表里的item
         *
         * @param body ReqReplyFriendRequest
         */
        @POST("/api/user/delFriendsApplyItem")
        Observable<Object> delFriendsApplyItem(@Body ReqReplyFriendRequest body);

        /**
         * 删除好友
         *
         * @param body ReqApplyFriend
         */
        @POST("/api/user/delFriend")
        Observable<Object> delFriend(@Body ReqApplyFriend body);

        /**
         * 点击充值，后台创建订单
         *
         * @param body ReqDoRecharge
         */
        @POST("/api/recharge/doRecharge")
        Observable<RespDoRecharge> doRecharge(@Body ReqDoRecharge body);

        /**
         * 邮箱登录
         *
         * @param body ReqEmailLogin
         */
        @POST("/api/user/emailLogin")
        Observable<RespLogin> emailLogin(@Body ReqEmailLogin body);

        /**
         * 兑换钻石到金币
         *
         * @param body ReqExchangeDiamondIncome
         */
        @POST("/api/recharge/exchangeIncome")
        Observable<Object> exchangeIncome(@Body ReqExchangeDiamondIncome body);

        /**
         * 重置密碼
         *
         * @param body ReqForgetPwd
         */
        @POST("/api/forget/updateUserPwd")
        Observable<BaseResponseEntity> forgetPwd(@Body ReqForgetPwd body);

        /**
         * app初始化信息
         */
        @POST("/api/user/appInit")
        Observable<RespAppInit> getAppInit(@Body BaseReqEntity entity);

        /**
         * 会员购买服饰列表
         */
        @POST("/api/user/memberDressUpNext")
        Observable<RespDressUp> getDressUp(@Body BaseReqEntity body);

        /**
         * 首充奖励信息
         */
        @POST("/api/recharge/firstRechargeRewardNew")
        Observable<RespFirstPayAward> getFirstRechargeReward(@Body BaseReqEntity body);

        /**
         * 获取钻石收益和提现比例
         */
        @POST("/api/recharge/incomeInfo")
        Observable<RespIncomeInfo> getIncomeInfo(@Body BaseReqEntity body);

        /**
         * 我的装扮列表
         */
        @POST("/api/user/myDressNext")
        Observable<RespMyDressUp> getMyDressUp(@Body BaseReqEntity body);

        /**
         * 获取个人背包信息
         */
        @POST("/api/pack/myPackInfo")
        Observable<RespMyPack> getMyPack(@Body BaseReqEntity body);

        /**
         * 获取关注、粉丝数量
         */
        @POST("/api/user/relationInfo")
        Observable<RelationInfo> getRelationInfo(@Body BaseReqEntity body);

        /**
         * 获取屏蔽列表
         */
        @POST("/api/user/shieldList")
        Observable<RespShieldList> getShieldList(@Body BaseReqEntity body);

        /**
         * 获取用户任务列表
         */
        @POST("/api/user/listTaskInfo")
        Observable<RespTaskEntity> getTaskList(@Body BaseReqEntity body);

        /**
         * net 获取用户余额
         */
        @POST("/api/user/assetInfo")
        Observable<RespUserGold> updateUserGold(@Body BaseReqEntity body);

        /**
         * 获取邮箱验证码
         *
         * @param body ReqEmailSMS
         */
        @POST("/api/user/sendEmailAuthCode")
        Observable<BaseResponseEntity> sendEmailCode(@Body ReqEmailSMS body);

        /**
         * 屏蔽用户
         */
        @POST("/api/user/shieldNew")
        Observable<BaseResponseEntity> shieldUser(@Body ReqShieldUserEntity body);

        /**
         * 开关接口
         */
        @POST("/api/setting/specialSwitch")
        Observable<BaseResponseEntity> specialSwitch(@Body ReqSpecialSwitch body);

        /**
         * 转帐
         */
        @POST("/api/user/transfer")
        Observable<BaseResponseEntity> transfer(@Body ReqTransfer body);

        /**
         * 更新个人资料
         */
        @POST("/api/userExtend/updateSelfInfo")
        Observable<RespLogin> updateSelfInfo(@Body ReqEditProfile body);

        /**
         * 更新个人主页语音介绍
         */
        @POST("/api/userExtend/updateVoiceIntroduction")
        Observable<Object> updateVoiceIntroduction(@Body ReqUpdateVoice body);

        /**
         * 取消或使用dressUp
         */
        @POST("/api/user/useMemberDress")
        Observable<Object> useDress(@Body ReqUseDressUp body);

        /**
         * 使用道具
         */
        @POST("/api/pack/backpackPropUse")
        Observable<RespUseProp> useProp(@Body ReqUseProp body);
    }

}
