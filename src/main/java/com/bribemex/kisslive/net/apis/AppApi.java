/*
 * Builds the request bodies for the app's server calls and hands each one back as an RxJava
 * Observable from a Retrofit proxy of the nested AppService interface. Each public static wrapper
 * fills a request object's options, and sometimes common.userId from UserAccountProvider. It then
 * takes a Retrofit instance from BaseApi, creates the AppService proxy and, for most calls,
 * composes RxSchedulersHelper.threadOnIOMain. Behavior events take one of two routes: they are
 * written to a local file by uploadBehavior, or posted at once through uploadBehaviorBatch. The
 * static chatRoomData is the one piece of state kept between calls; syncData reads and updates it.
 */
package com.bribemex.kisslive.net.apis;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.LoginType;
import com.bribemex.kisslive.net.bean.req.BaseReqEmptyUserIdEntity;
import com.bribemex.kisslive.net.bean.req.BaseReqEntity;
import com.bribemex.kisslive.net.bean.req.ReqAppShare;
import com.bribemex.kisslive.net.bean.req.ReqBehavior;
import com.bribemex.kisslive.net.bean.req.ReqBehaviorBatch;
import com.bribemex.kisslive.net.bean.req.ReqBindUserPhone;
import com.bribemex.kisslive.net.bean.req.ReqCheckAuthCode;
import com.bribemex.kisslive.net.bean.req.ReqCheckOldPwd;
import com.bribemex.kisslive.net.bean.req.ReqCheckRegistered;
import com.bribemex.kisslive.net.bean.req.ReqCommitFeedBack;
import com.bribemex.kisslive.net.bean.req.ReqCommitReport;
import com.bribemex.kisslive.net.bean.req.ReqCountryInfo;
import com.bribemex.kisslive.net.bean.req.ReqCreateRoom;
import com.bribemex.kisslive.net.bean.req.ReqCustom;
import com.bribemex.kisslive.net.bean.req.ReqDeviceIMEI;
import com.bribemex.kisslive.net.bean.req.ReqGamingRoom;
import com.bribemex.kisslive.net.bean.req.ReqGetCaptcha;
import com.bribemex.kisslive.net.bean.req.ReqGetNearbyUser;
import com.bribemex.kisslive.net.bean.req.ReqHWOBS;
import com.bribemex.kisslive.net.bean.req.ReqHkysToken;
import com.bribemex.kisslive.net.bean.req.ReqHomeSearchById;
import com.bribemex.kisslive.net.bean.req.ReqHomeVersion;
import com.bribemex.kisslive.net.bean.req.ReqJumpDate;
import com.bribemex.kisslive.net.bean.req.ReqLogout;
import com.bribemex.kisslive.net.bean.req.ReqOfficialWarmUp;
import com.bribemex.kisslive.net.bean.req.ReqPhoneLogin;
import com.bribemex.kisslive.net.bean.req.ReqPhoneRegister;
import com.bribemex.kisslive.net.bean.req.ReqQueryBindList;
import com.bribemex.kisslive.net.bean.req.ReqRedEnvelope;
import com.bribemex.kisslive.net.bean.req.ReqReport;
import com.bribemex.kisslive.net.bean.req.ReqReportPosition;
import com.bribemex.kisslive.net.bean.req.ReqReportPushInfo;
import com.bribemex.kisslive.net.bean.req.ReqReportReferrer;
import com.bribemex.kisslive.net.bean.req.ReqReportShare;
import com.bribemex.kisslive.net.bean.req.ReqRoomList;
import com.bribemex.kisslive.net.bean.req.ReqRoomPage;
import com.bribemex.kisslive.net.bean.req.ReqSensitive;
import com.bribemex.kisslive.net.bean.req.ReqSettingAbout;
import com.bribemex.kisslive.net.bean.req.ReqStrangerSwitch;
import com.bribemex.kisslive.net.bean.req.ReqSyncData;
import com.bribemex.kisslive.net.bean.req.ReqThirdLogin;
import com.bribemex.kisslive.net.bean.req.ReqTikTokId;
import com.bribemex.kisslive.net.bean.req.ReqTranslation;
import com.bribemex.kisslive.net.bean.req.ReqUnBindDevice;
import com.bribemex.kisslive.net.bean.req.ReqUpdatePwd;
import com.bribemex.kisslive.net.bean.req.ReqUpdateUserLanguage;
import com.bribemex.kisslive.net.bean.req.ReqUpdateUserPwd;
import com.bribemex.kisslive.net.bean.req.ReqVerifyCaptcha;
import com.bribemex.kisslive.net.bean.req.ReqWorldRoomList;
import com.bribemex.kisslive.net.bean.req.ReqYiDun;
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity;
import com.bribemex.kisslive.net.bean.resp.ResGameInfoList;
import com.bribemex.kisslive.net.bean.resp.ResGameRoomList;
import com.bribemex.kisslive.net.bean.resp.ResMatchGameRoom;
import com.bribemex.kisslive.net.bean.resp.ResUserByDevice;
import com.bribemex.kisslive.net.bean.resp.RespAWS;
import com.bribemex.kisslive.net.bean.resp.RespAppHint;
import com.bribemex.kisslive.net.bean.resp.RespAppShare;
import com.bribemex.kisslive.net.bean.resp.RespAppUpdate;
import com.bribemex.kisslive.net.bean.resp.RespBindDeviceList;
import com.bribemex.kisslive.net.bean.resp.RespBindUserPhone;
import com.bribemex.kisslive.net.bean.resp.RespCaptcha;
import com.bribemex.kisslive.net.bean.resp.RespChatRoom;
import com.bribemex.kisslive.net.bean.resp.RespCheckOldPwd;
import com.bribemex.kisslive.net.bean.resp.RespCheckRegistered;
import com.bribemex.kisslive.net.bean.resp.RespClientConfig;
import com.bribemex.kisslive.net.bean.resp.RespCountryInfo;
import com.bribemex.kisslive.net.bean.resp.RespCreateRoomDefault;
import com.bribemex.kisslive.net.bean.resp.RespFeedBackReason;
import com.bribemex.kisslive.net.bean.resp.RespFriendPageConfig;
import com.bribemex.kisslive.net.bean.resp.RespHWOBS;
import com.bribemex.kisslive.net.bean.resp.RespHkysToken;
import com.bribemex.kisslive.net.bean.resp.RespHomeAbout;
import com.bribemex.kisslive.net.bean.resp.RespHomeAboutRoomList;
import com.bribemex.kisslive.net.bean.resp.RespHomeOther;
import com.bribemex.kisslive.net.bean.resp.RespHomeSearch;
import com.bribemex.kisslive.net.bean.resp.RespHomeTask;
import com.bribemex.kisslive.net.bean.resp.RespHomeWhole;
import com.bribemex.kisslive.net.bean.resp.RespHomeWholeRoomList;
import com.bribemex.kisslive.net.bean.resp.RespHomeWorld;
import com.bribemex.kisslive.net.bean.resp.RespHomeWorldGame;
import com.bribemex.kisslive.net.bean.resp.RespHotRegisterCountry;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.bean.resp.RespLoginConfig;
import com.bribemex.kisslive.net.bean.resp.RespLogout;
import com.bribemex.kisslive.net.bean.resp.RespNearbyUser;
import com.bribemex.kisslive.net.bean.resp.RespNearbyUserFilter;
import com.bribemex.kisslive.net.bean.resp.RespOfficialWarmUp;
import com.bribemex.kisslive.net.bean.resp.RespRedEnvelope;
import com.bribemex.kisslive.net.bean.resp.RespReportReason;
import com.bribemex.kisslive.net.bean.resp.RespRoomPage;
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin;
import com.bribemex.kisslive.net.bean.resp.RespSensitiveWord;
import com.bribemex.kisslive.net.bean.resp.RespServiceInfo;
import com.bribemex.kisslive.net.bean.resp.RespSetting;
import com.bribemex.kisslive.net.bean.resp.RespSettingAbout;
import com.bribemex.kisslive.net.bean.resp.RespShare;
import com.bribemex.kisslive.net.bean.resp.RespSignInInfo;
import com.bribemex.kisslive.net.bean.resp.RespSignInResult;
import com.bribemex.kisslive.net.bean.resp.RespSystemConfig;
import com.bribemex.kisslive.net.bean.resp.RespTencentImUserSig;
import com.bribemex.kisslive.net.bean.resp.RespTikTokId;
import com.bribemex.kisslive.net.bean.resp.RespTranslation;
import com.bribemex.kisslive.net.bean.resp.RespUpdateUserLanguage;
import com.bribemex.kisslive.net.bean.resp.RespUpdateUserPwd;
import com.bribemex.kisslive.net.bean.resp.RespValidateImgCode;
import com.bribemex.kisslive.net.bean.resp.RespWorldRoomList;
import com.bribemex.kisslive.net.bean.resp.SplashAdRes;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.net.util.SecretBase64;
import com.bribemex.kisslive.net.util.SecretUtil;
import com.bribemex.kisslive.util.FileUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class AppApi extends BaseApi {

    /**
     * JSON text sent as refreshChatRoomLiveTime by every syncData call. It is set when syncData
     * reports entering a room with isInRoom 1 and cleared when enterRoom is 1 with isInRoom 2. Any
     * other call keeps it, so repeated syncs resend the last room. Being static, it is shared by
     * all callers for the life of the class.
     */
    private static String chatRoomData;

    /**
     * Posts a phone verification code for checking. The response is typed as Object, so callers
     * receive whatever the converter produces without a dedicated bean. smsType is sent under the
     * name smsCategory.
     */
    public static Observable<Object> checkAuthCode(String areaCode, String phone, String authCode, String smsType) {
        ReqCheckAuthCode checkAuthCode = new ReqCheckAuthCode();
        // getUser() returning null means no signed-in user, and userId then becomes an empty
        // string without calling getUserId(). This lets the check run before login.
        String userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        checkAuthCode.common.userId = userId;
        checkAuthCode.options.areaCode = areaCode;
        checkAuthCode.options.phone = phone;
        checkAuthCode.options.authCode = authCode;
        checkAuthCode.options.smsCategory = smsType;
        // A fresh AppService proxy is created from the default Retrofit instance on every call.
        // The shared thread transformer is then composed onto the returned Observable.
        return getDefaultRetrofit().create(AppService.class)
                .checkAuthCode(checkAuthCode)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * The caller builds the whole ReqVerifyCaptcha, and it is posted unchanged to validateImgCode.
     */
    public static Observable<RespValidateImgCode> verifyCaptcha(ReqVerifyCaptcha req) {
        return getDefaultRetrofit().create(AppService.class)
                .verifyCaptcha(req)
                .compose(RxSchedulersHelper.<RespValidateImgCode>threadOnIOMain());
    }

    /**
     * Only aiRiskToken is filled in; every other field keeps whatever ReqYiDun sets when
     * constructed.
     */
    public static Observable<BaseResponseEntity> yiDun(String aiRiskToken) {
        ReqYiDun req = new ReqYiDun();
        req.options.aiRiskToken = aiRiskToken;
        return getDefaultRetrofit().create(AppService.class)
                .yiDun(req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Looks up by identityId through the firstPage search endpoint and returns the parsed
     * RespHomeSearch.
     */
    public static Observable<RespHomeSearch> appSearch(String identityId) {
        ReqHomeSearchById req = new ReqHomeSearchById();
        req.options.identityId = identityId;
        return getDefaultRetrofit().create(AppService.class)
                .appSearch(req)
                .compose(RxSchedulersHelper.<RespHomeSearch>threadOnIOMain());
    }

    /**
     * 获取分享信息
     */
    public static Observable<RespAppShare> getDynamicShare(String type) {
        // All the share getters post to the same getShareData endpoint and differ only in which
        // option field carries the argument. Here the parameter named type is really the value
        // sent as dynamicId.
        ReqAppShare req = new ReqAppShare();
        req.options.dynamicId = type;
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }

    /**
     * 获取分享信息
     */
    public static Observable<RespAppShare> getRoomShare(String type) {
        // Same endpoint as getDynamicShare; the argument is sent as roomId with no other option
        // set.
        ReqAppShare req = new ReqAppShare();
        req.options.roomId = type;
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }

    /**
     * 获取分享信息
     */
    public static Observable<RespAppShare> getDominoShare(String type) {
        // Same endpoint again; this time the argument fills gameType.
        ReqAppShare req = new ReqAppShare();
        req.options.gameType = type;
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }

    /**
     * 获取分享信息
     */
    public static Observable<RespAppShare> getUserShare(String type) {
        // The argument is sent as the userId option, not as common.userId, so it names the user
        // being shared.
        ReqAppShare req = new ReqAppShare();
        req.options.userId = type;
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }

    /**
     * 获取分享信息（活动）
     */
    public static Observable<RespAppShare> getWarmUpShare() {
        // Takes no argument and only sets isActivity to true; no id field is filled.
        ReqAppShare req = new ReqAppShare();
        req.options.isActivity = true;
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }

    /**
     * 获取分享信息
     */
    public static Observable<RespAppShare> getRoomRedEnvelopesShare(String type) {
        ReqAppShare req = new ReqAppShare();
        req.options.roomId = type;
        // Combines a roomId with the fixed type "redEnvelopes". That makes it the only share
        // getter that sets two option fields.
        req.options.type = "redEnvelopes";
        return getDefaultRetrofit().create(AppService.class)
                .getAppShare(req)
                .compose(RxSchedulersHelper.<RespAppShare>threadOnIOMain());
    }


    /**
     * 注册
     *
     * @param phone      手机号码
     * @param authCode   验证码
     * @param areaCode   国家编号
     */
    public static Observable<RespLogin> phoneRegister(String areaCode, String phone, String authCode, String password, String aiRiskToken) {
        // Registers a phone account. The phone and password travel together inside the encoded
        // account field, while areaCode, authCode and aiRiskToken are sent as separate options.
        ReqPhoneRegister register = new ReqPhoneRegister();

        // Phone and password are joined with a semicolon; for example, phone 5551234 and password
        // abc give "5551234;abc". getBytes() then uses the platform default charset before
        // SecretUtil.encryptMode encrypts the bytes and SecretBase64 encodes the result into text.
        String account = phone + ";" + password;
        try {
            account = SecretBase64.encode(SecretUtil.encryptMode(account.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        register.options.account = account;
        register.options.areaCode = areaCode;
        register.options.authCode = authCode;
        register.options.aiRiskToken = aiRiskToken;
        return getDefaultRetrofit().create(AppService.class)
                .phoneRegister(register)
                .compose(RxSchedulersHelper.<RespLogin>threadOnIOMain());
    }

    /**
     * 绑定用户的手机号
     */
    public static Observable<RespBindUserPhone> bindUserPhone(String phone, String authCode, String areaCode
            , String password) {
        // Each value goes into its own option field here. The phone and password are not combined
        // or encoded the way phoneRegister and phoneLogin do it.
        ReqBindUserPhone req = new ReqBindUserPhone();
        req.options.areaCode = areaCode;
        req.options.authCode = authCode;
        req.options.phone = phone;
        req.options.password = password;
        return getDefaultRetrofit().create(AppService.class)
                .bindUserPhone(req)
                .compose(RxSchedulersHelper.<RespBindUserPhone>threadOnIOMain());
    }


    /**
     * 手机号登录
     *
     * @param phone    手机号码
     * @param password 密码
     * @param areaCode 国家编号
     */
    public static Observable<RespLogin> phoneLogin(String areaCode, String phone, String password, Boolean restoreAccountFlag) {
        // Logs in with phone and password packed into one encoded account string, using the same
        // scheme as phoneRegister.
        ReqPhoneLogin login = new ReqPhoneLogin();

        // Same "phone;password" joining and encryption as in phoneRegister, so the server can
        // split on the semicolon after decoding.
        String account = phone + ";" + password;
        try {
            account = SecretBase64.encode(SecretUtil.encryptMode(account.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        login.options.account = account;
        login.options.areaCode = areaCode;
        // restoreAccountFlag is a boxed Boolean and is passed through as given, including null.
        login.options.restoreAccountFlag = restoreAccountFlag;
        return getDefaultRetrofit().create(AppService.class)
                .phoneLogin(login)
                .compose(RxSchedulersHelper.<RespLogin>threadOnIOMain());
    }


    /**
     * Resets a forgotten password. The request carries the same encoded "phone;password" account
     * string as login, plus the area code and the SMS code. ReqUpdatePwd is also the body type of
     * the updatePwd service method.
     */
    public static Observable<Object> forgetPwd(String areaCode, String phone, String authCode, String password) {
        ReqUpdatePwd resetPwd = new ReqUpdatePwd();

        String account = phone + ";" + password;
        try {
            account = SecretBase64.encode(SecretUtil.encryptMode(account.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetPwd.options.account = account;
        resetPwd.options.areaCode = areaCode;
        resetPwd.options.authCode = authCode;
        return getDefaultRetrofit().create(AppService.class)
                .forgetPwd(resetPwd)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * ReqReport is filled through getOptions() setters rather than public fields; id names the
     * reported target and reportType its category.
     */
    public static Observable<Object> report(String id, String reportType) {
        ReqReport reqReport = new ReqReport();
        reqReport.getOptions().setId(id);
        reqReport.getOptions().setReportType(reportType);
        return getDefaultRetrofit().create(AppService.class).report(reqReport).compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * 使用第三方登录
     */
    public static Observable<RespLogin> thirdLogin(String openId, LoginType type, String aiRiskToken, Boolean restoreAccountFlag) {

        // The third-party account identifier, openId, is sent as the account. The LoginType
        // chooses the short provider code sent as type.
        ReqThirdLogin req = new ReqThirdLogin();
        req.options.account = openId;
        // Only the five listed providers get a code: FACEBOOK→"fb", GOOGLE→"gg", TWITTER→"tt",
        // LINE→"ln", TIKTOK→"tiktok". Any other constant leaves options.type unset. A null type
        // throws NullPointerException at the switch, as Java does for enum switches.
        switch (type) {
            case FACEBOOK:
                req.options.type = "fb";
                break;
            case GOOGLE:
                req.options.type = "gg";
                break;
            case TWITTER:
                req.options.type = "tt";
                break;
            case LINE:
                req.options.type = "ln";
                break;
            case TIKTOK:
                req.options.type = "tiktok";
                break;
            default:
                break;
        }
        req.options.aiRiskToken = aiRiskToken;
        req.options.restoreAccountFlag = restoreAccountFlag;
        return getDefaultRetrofit().create(AppService.class)
                .thirdLogin(req)
                .compose(RxSchedulersHelper.<RespLogin>threadOnIOMain());
    }

    /**
     * 同步数据
     */
    public static Observable<Object> syncData(String keyWord, int enterRoom, int isInRoom) {
        // Debug logging under a fixed tag. The first line writes only an underscore as a
        // separator, and the second prints the three arguments under the labels keyWord, where and
        // status.
        DebugLog.e("LQAZLGGKFXSS", "_");
        DebugLog.e("LQAZLGGKFXSS", "syncData --> keyWord = " + keyWord + ", where = " + enterRoom + ", status = " + isInRoom);
        ReqSyncData syncData = new ReqSyncData();
        // State update for chatRoomData. With isInRoom 1 and enterRoom 1, it becomes
        // {"roomId":keyWord}. With isInRoom 2 and enterRoom 1, it is cleared. Any other
        // combination leaves it untouched. For example, syncData("r1",1,1) then syncData("x",0,1)
        // sends {"roomId":"r1"} both times.
        if (1 == isInRoom) {
            if (enterRoom == 1) {
                // JSONObject.put only throws for a null key or non-finite numbers, neither of
                // which occurs with the literal "roomId". The empty catch therefore just satisfies
                // the checked JSONException.
                JSONObject tmpChatRoomData = new JSONObject();
                try {
                    tmpChatRoomData.put("roomId", keyWord);
                } catch (Exception e) {
                }
                chatRoomData = tmpChatRoomData.toString();
            }
        } else if (2 == isInRoom) {
            if (enterRoom == 1) {
                chatRoomData = null;
            }
        }
        // The current value is sent on every call, including null before any room is entered or
        // after a clear.
        syncData.options.refreshChatRoomLiveTime = chatRoomData;
        DebugLog.e("LQAZLGGKFXSS", "chatRoomData = " + chatRoomData);
        // Uses the no-cache Retrofit instance and returns the Observable without the thread
        // transformer, so the subscriber decides which threads it runs on.
        return getDefaultNoCacheRetrofit().create(AppService.class)
                .syncData(syncData);
    }


    /**
     * @param country 当前添加国家Code
     */
    public static Observable<RespRoomPage> getRoomPage(String country, String from, int rowStart, int rows) {
        // Shortcut that calls the five-argument overload with needAttentionData false.
        return getRoomPage(country, from, rowStart, rows, false);
    }

    /**
     * Posts a page request to pageList. from is sent as tag and country as country.
     */
    public static Observable<RespRoomPage> getRoomPage(String country, String from, int rowStart, int rows, boolean needAttentionData) {
        ReqRoomPage reqRoomPage = new ReqRoomPage();
        reqRoomPage.options.country = country;
        reqRoomPage.options.tag = from;
        // The paging integers are sent as strings, so rowStart 20 and rows 10 become "20" and
        // "10".
        reqRoomPage.options.rowStart = rowStart + "";
        reqRoomPage.options.rows = rows + "";
        // isNeedAttentionData is written only as "1" when requested; otherwise this method leaves
        // the field as the request class initialises it.
        if (needAttentionData) {
            reqRoomPage.options.isNeedAttentionData = "1";
        }

        return getDefaultRetrofit().create(AppService.class)
                .getRoomPage(reqRoomPage)
                .compose(RxSchedulersHelper.<RespRoomPage>threadOnIOMain());
    }

    ///////////////////////////////////////////////Home/////////////////////////////////////////////////////


    public static Observable<RespHomeWorld> getHomeWorld() {
        // Each home section call sends a fixed version string in ReqHomeVersion: world uses "3",
        // about uses "1" and whole uses "2".
        ReqHomeVersion reqVersion = new ReqHomeVersion();
        reqVersion.options.version = "3";
        return getDefaultRetrofit().create(AppService.class)
                .getHomeWorld(reqVersion)
                .compose(RxSchedulersHelper.<RespHomeWorld>threadOnIOMain());
    }

    public static Observable<RespHomeAbout> getHomeAbout() {
        // Posts to firstPage/about with version "1"; no other option is set.
        ReqHomeVersion reqVersion = new ReqHomeVersion();
        reqVersion.options.version = "1";
        return getDefaultRetrofit().create(AppService.class)
                .getHomeAbout(reqVersion)
                .compose(RxSchedulersHelper.<RespHomeAbout>threadOnIOMain());
    }

    public static Observable<RespHomeWhole> getHomeWhole() {
        // Posts to firstPage/whole with version "2"; no other option is set.
        ReqHomeVersion reqVersion = new ReqHomeVersion();
        reqVersion.options.version = "2";
        return getDefaultRetrofit().create(AppService.class)
                .getHomeWhole(reqVersion)
                .compose(RxSchedulersHelper.<RespHomeWhole>threadOnIOMain());
    }

    /**
     * Fetches a page of rooms for the about section. The paging values, the caller's timestamp and
     * tagId are copied straight into ReqRoomList.
     */
    public static Observable<RespHomeAboutRoomList> getHomeAboutRoomList(int rowStart, int rows, long currentTimeMillis, String tagId) {
        ReqRoomList roomList = new ReqRoomList();
        roomList.options.rowStart = rowStart;
        roomList.options.rows = rows;
        roomList.options.currentTimeMillis = currentTimeMillis;
        roomList.options.tagId = tagId;

        // Records a browse event in the local behavior file before the Observable is built,
        // passing the page index rowStart / rows as the fourth value; for example, rowStart 40 and
        // rows 20 give "2". rows must be nonzero, or integer division throws ArithmeticException
        // before any request exists. The event is recorded even if nobody subscribes.
        uploadBehavior("\u9996\u9875", null, "\u6d4f\u89c8", "room", (rowStart / rows) + "");

        return getDefaultRetrofit().create(AppService.class)
                .getHomeAboutRoomList(roomList)
                .compose(RxSchedulersHelper.<RespHomeAboutRoomList>threadOnIOMain());
    }

    /**
     * Same request shape as getHomeAboutRoomList, posted to wholeRoomList and parsed as
     * RespHomeWholeRoomList.
     */
    public static Observable<RespHomeWholeRoomList> getHomeWholeRoomList(int rowStart, int rows, long currentTimeMillis, String tagId) {
        ReqRoomList roomList = new ReqRoomList();
        roomList.options.rowStart = rowStart;
        roomList.options.rows = rows;
        roomList.options.currentTimeMillis = currentTimeMillis;
        roomList.options.tagId = tagId;

        // Same local browse event and page index computation as in getHomeAboutRoomList, with the
        // same nonzero requirement on rows.
        uploadBehavior("\u9996\u9875", null, "\u6d4f\u89c8", "room", (rowStart / rows) + "");

        return getDefaultRetrofit().create(AppService.class)
                .getHomeWholeRoomList(roomList)
                .compose(RxSchedulersHelper.<RespHomeWholeRoomList>threadOnIOMain());
    }

    /**
     * Fetches world room lists. A single id argument is routed to one of two request fields
     * depending on isCountry.
     */
    public static Observable<RespWorldRoomList> getWorldRoomList(int rowStart, int rows, long currentTimeMillis, String tagId, boolean isCountry) {
        ReqWorldRoomList roomList = new ReqWorldRoomList();
        roomList.options.rowStart = rowStart;
        roomList.options.rows = rows;
        roomList.options.currentTimeMillis = currentTimeMillis;
        // With isCountry true, tagId is sent as countryId and tagId stays unset; otherwise it is
        // sent as tagId and countryId stays unset.
        if (isCountry) {
            roomList.options.countryId = tagId;
        } else {
            roomList.options.tagId = tagId;
        }
        // Logs the same browse event with page index rowStart / rows, so rows of 0 throws here as
        // well.
        uploadBehavior("\u9996\u9875", null, "\u6d4f\u89c8", "room", (rowStart / rows) + "");

        return getDefaultRetrofit().create(AppService.class)
                .getWorldRoomList(roomList)
                .compose(RxSchedulersHelper.<RespWorldRoomList>threadOnIOMain());
    }

    // 附近的人
    public static Observable<RespNearbyUser> getNearbyUser(int num, int pageNum, double lat, double lng, String sex, String area, String online) {
        // num is sent as rowStart and pageNum as rows, so num is the offset and pageNum the page
        // size despite the names.
        ReqGetNearbyUser req = new ReqGetNearbyUser();
        req.options.rowStart = num;
        req.options.rows = pageNum;
        // Coordinates are sent as text from String.valueOf, so 31.5 becomes "31.5".
        req.options.lat = String.valueOf(lat);
        req.options.lng = String.valueOf(lng);
        // Each filter is added only when non-empty; TextUtils.isEmpty treats null as empty, so
        // null filters are simply left out. online is sent under the name time.
        if (!TextUtils.isEmpty(sex)) {
            req.options.gender = sex;
        }
        if (!TextUtils.isEmpty(area)) {
            req.options.nationality = area;
        }
        if (!TextUtils.isEmpty(online)) {
            req.options.time = online;
        }
        return getDefaultRetrofit().create(AppService.class)
                .getNearbyUser(req)
                .compose(RxSchedulersHelper.<RespNearbyUser>threadOnIOMain());
    }

    /**
     * Records one behavior event locally instead of posting it. The options object is serialised
     * to JSON by GsonManager and the text is passed to FileUtil.writeAction2File. The userId goes
     * into common, which is not part of the written JSON, since only options is serialised.
     */
    public static void uploadBehavior(String location, String from, String action, String... otherData) {
        ReqBehavior reqBehavior = new ReqBehavior();
        reqBehavior.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();

        // Null or empty location, from and action are skipped, so the JSON omits them or keeps
        // their defaults rather than carrying empty strings.
        if (!TextUtils.isEmpty(location)) {
            reqBehavior.options.location = location;
        }
        if (!TextUtils.isEmpty(from)) {
            reqBehavior.options.from = from;
        }
        if (!TextUtils.isEmpty(action)) {
            reqBehavior.options.action = action;
        }
        // Only the first four extra values are used, mapped to param, param_02, param_03 and
        // param_04; any further values are ignored. For example, ("a","b") fills param and
        // param_02 only.
        if (otherData != null && otherData.length > 0) {
            reqBehavior.options.param = otherData[0];
            if (otherData.length > 1) {
                reqBehavior.options.param_02 = otherData[1];
            }
            if (otherData.length > 2) {
                reqBehavior.options.param_03 = otherData[2];
            }
            if (otherData.length > 3) {
                reqBehavior.options.param_04 = otherData[3];
            }
        }
        // The event time is the wall clock in milliseconds at the moment of the call, stored as a
        // decimal string.
        reqBehavior.options.timeMillis = String.valueOf(System.currentTimeMillis());
        String timeData = GsonManager.parseBean2Json(reqBehavior.options);
        // When serialisation yields null or an empty string, the method returns without writing
        // anything.
        if (timeData == null || TextUtils.isEmpty(timeData)) {
            return;
        }
        FileUtil.writeAction2File(timeData);
    }

    /**
     * Builds the same event as uploadBehavior but sends it at once as a one-item batch instead of
     * writing it to the file.
     */
    public static void uploadBehaviorNow(String location, String from, String action, String... otherData) {
        ReqBehavior reqBehavior = new ReqBehavior();
        reqBehavior.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();

        if (!TextUtils.isEmpty(location)) {
            reqBehavior.options.location = location;
        }
        if (!TextUtils.isEmpty(from)) {
            reqBehavior.options.from = from;
        }
        if (!TextUtils.isEmpty(action)) {
            reqBehavior.options.action = action;
        }
        if (otherData != null && otherData.length > 0) {
            reqBehavior.options.param = otherData[0];
            if (otherData.length > 1) {
                reqBehavior.options.param_02 = otherData[1];
            }
            if (otherData.length > 2) {
                reqBehavior.options.param_03 = otherData[2];
            }
            if (otherData.length > 3) {
                reqBehavior.options.param_04 = otherData[3];
            }
        }
        reqBehavior.options.timeMillis = String.valueOf(System.currentTimeMillis());
        // Wraps the single option in a list because uploadBehaviorBatch accepts only a list.
        List<ReqBehavior.Option> data = new ArrayList<>();
        data.add(reqBehavior.options);
        // Subscribes right away so the request actually runs. All three callbacks are empty, so
        // success, API errors and network errors are ignored and the caller gets no result.
        uploadBehaviorBatch(data).subscribe(new DefaultSubscriber() {
            @Override
            public void onSuccess(Object responseData) {

            }

            @Override
            public void onApiError(int errorCode, String message, Object responseData) {

            }

            @Override
            public void onNetError(String errorInfo) {

            }
        });
    }

    /**
     * Posts a list of behavior options to behaviorBatch over the no-cache Retrofit instance. The
     * list is placed into the request as given, and common.userId falls back to an empty string
     * when signed out.
     */
    public static Observable<BaseResponseEntity> uploadBehaviorBatch(List<ReqBehavior.Option> options) {
        ReqBehaviorBatch reqBehavior = new ReqBehaviorBatch();
        reqBehavior.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        reqBehavior.options.data = options;
        return getDefaultNoCacheRetrofit().create(AppService.class)
                .uploadBehaviorBatch(reqBehavior)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Requests translation of text into the target language code and returns the parsed
     * RespTranslation.
     */
    public static Observable<RespTranslation> translation(String text, String language) {
        ReqTranslation req = new ReqTranslation();
        req.options.text = text;
        req.options.targetLanguage = language;
        return getDefaultRetrofit().create(AppService.class)
                .translation(req)
                .compose(RxSchedulersHelper.<RespTranslation>threadOnIOMain());
    }

    /**
     * Both the device code and the user id come from the caller; the user id is not read from
     * UserAccountProvider here.
     */
    public static Observable<BaseResponseEntity> unBindDevice(String deviceCode, String userId) {
        ReqUnBindDevice req = new ReqUnBindDevice();
        req.options.deviceCode = deviceCode;
        req.options.userId = userId;
        return getDefaultRetrofit().create(AppService.class).unBindDevice(req).compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * browseLabel is sent as the cursor for paging through rooms of one game; gameId selects the
     * game.
     */
    public static Observable<ResGameRoomList> getGamingRoomList(String browseLabel, String gameId) {
        ReqGamingRoom reqGamingRoom = new ReqGamingRoom();
        reqGamingRoom.getOptions().setGameId(gameId);
        reqGamingRoom.getOptions().setCursor(browseLabel);
        return getDefaultRetrofit().create(AppService.class).getGamingRoomList(reqGamingRoom).compose(RxSchedulersHelper.<ResGameRoomList>threadOnIOMain());
    }

    /**
     * Reuses ReqGamingRoom for matching, with only gameId set and the cursor left unset.
     */
    public static Observable<ResMatchGameRoom> matchGameRoom(String gameId) {
        ReqGamingRoom reqGamingRoom = new ReqGamingRoom();
        reqGamingRoom.getOptions().setGameId(gameId);
        return getDefaultRetrofit().create(AppService.class).matchGame(reqGamingRoom).compose(RxSchedulersHelper.<ResMatchGameRoom>threadOnIOMain());
    }


    interface AppService {

        /**
         * Body carries the encoded account built by the outer phoneLogin.
         */
        @POST("/api/app/apiLogin")
        Observable<RespLogin> phoneLogin(@Body ReqPhoneLogin phoneLogin);

        @POST("/api/app/appLogout")
        Observable<RespLogout> appLogout(@Body ReqLogout logout);

        @POST("/api/firstPage/search")
        Observable<RespHomeSearch> appSearch(@Body ReqHomeSearchById reqHomeSearchById);


        /**
         * forgetPwd and updatePwd both take a ReqUpdatePwd but post to different paths.
         */
        @POST("/api/app/appForgetPwd")
        Observable<Object> forgetPwd(@Body ReqUpdatePwd forget);

        @POST("/api/app/apiUpdatePwd")
        Observable<Object> updatePwd(@Body ReqUpdatePwd forget);

        @POST("/api/app/getClientConfig")
        Observable<RespClientConfig> getClientConfig(@Body BaseReqEntity forget);

        @POST("/api/app/checkAuthCode")
        Observable<Object> checkAuthCode(@Body ReqCheckAuthCode checkAuthCode);

        @POST("/api/app/checkUser")
        Observable<RespCheckRegistered> checkRegistered(@Body ReqCheckRegistered checkRegistered);


        @POST("/api/system/getNewestVersion")
        Observable<RespAppUpdate> getNewestVersion(@Body BaseReqEntity checkRegistered);

        @POST("/api/system/reportPushInfo")
        Observable<Object> reportPushInfo(@Body ReqReportPushInfo reportPushInfo);

        @POST("/api/nearby/reportPosition")
        Observable<Object> reportPosition(@Body ReqReportPosition reportPosition);

        @POST("/api/referrer/googleReferrer")
        Observable<Object> reportReferrer(@Body ReqReportReferrer reportPosition);

        @POST("/api/user/reportImeiInfo")
        Observable<BaseResponseEntity> reportIMEI(@Body ReqDeviceIMEI reqDeviceIMEI);

        @POST("/api/user/getTencentImUserSig")
        Observable<RespTencentImUserSig> getTencentImUserSig(@Body BaseReqEntity baseReqEntity);

        @POST("/api/app/hotRegisteCountry")
        Observable<RespHotRegisterCountry> getHotRegisterCountry(@Body BaseReqEntity baseReqEntity);

        @POST("/api/firstPage/wholeRoomList")
        Observable<RespHomeWholeRoomList> getHomeWholeRoomList(@Body ReqRoomList reqRoomList);

        @POST("/api/firstPage/aboutRoomList")
        Observable<RespHomeAboutRoomList> getHomeAboutRoomList(@Body ReqRoomList reqRoomList);

        @POST("/api/firstPage/world")
        Observable<RespHomeWorld> getHomeWorld(@Body ReqHomeVersion reqHomeVersion);

        @POST("/api/firstPage/about")
        Observable<RespHomeAbout> getHomeAbout(@Body ReqHomeVersion reqHomeVersion);

        @POST("/api/firstPage/whole")
        Observable<RespHomeWhole> getHomeWhole(@Body ReqHomeVersion reqHomeVersion);

        @POST("/api/firstPage/getRoomList")
        Observable<RespWorldRoomList> getWorldRoomList(@Body ReqWorldRoomList reqRoomList);

        @POST("/api/firstPage/pageList")
        Observable<RespRoomPage> getRoomPage(@Body ReqRoomPage reqRoomPage);

        @POST("/api/firstPage/queryCountryInfo")
        Observable<RespCountryInfo> getCountryInfo(@Body ReqCountryInfo body);

        @POST("/api/firstPage/taskList")
        Observable<RespHomeTask> getHomeTask(@Body BaseReqEntity baseReqEntity);

        @POST("/api/firstPage/other")
        Observable<RespHomeOther> getHomeOther(@Body BaseReqEntity baseReqEntity);

        /**
         * Takes BaseReqEmptyUserIdEntity rather than BaseReqEntity, the only method here with that
         * body type.
         */
        @POST("/api/app/loginType")
        Observable<RespLoginConfig> getLoginConfig(@Body BaseReqEmptyUserIdEntity baseReqEntity);

        @POST("/api/homepage/listGame")
        Observable<RespHomeWorldGame> getHomeWorldGame(@Body BaseReqEntity baseReqEntity);

        @POST("/api/nearby/nearbyUser")
        Observable<RespNearbyUser> getNearbyUser(@Body ReqGetNearbyUser getNearbyUser);

        @POST("/api/nearby/nearbyUserSearch")
        Observable<RespNearbyUserFilter> getNearbyUserFilter(@Body BaseReqEntity baseReqEntity);

        @POST("/api/user/bindDeviceList")
        Observable<RespBindDeviceList> getBindDeviceList(@Body ReqQueryBindList reqGetNearbyUser);

        @POST("/api/user/unbindDevice")
        Observable<BaseResponseEntity> unBindDevice(@Body ReqUnBindDevice reqUnBindDevice);

        @POST("/api/hkys/getGameUrl")
        Observable<RespHkysToken> getHkysGameUrl(@Body ReqHkysToken reqHkysToken);

        /**
         * Reuses ReqUnBindDevice as the body; the outer delUserByDevice leaves deviceCode null.
         */
        @POST("/api/app/appDeleteUserByDevice")
        Observable<BaseResponseEntity> delUserByDevice(@Body ReqUnBindDevice reqUnBindDevice);

        @POST("/api/app/appGetUserByDevice")
        Observable<ResUserByDevice> getUsersByDevice(@Body BaseReqEntity reqUnBindDevice);


        @POST("/api/report/report")
        Observable<Object> report(@Body ReqReport reqGamingRoom);

        @POST("/api/system/getSystemConfig")
        Observable<RespSystemConfig> getSystemConfig(@Body BaseReqEntity reqGamingRoom);

        @POST("/api/system/getSystemAgreement")
        Observable<RespSettingAbout> getSystemAgreement(@Body ReqSettingAbout body);

        @POST("/api/app/validateImgCode")
        Observable<RespValidateImgCode> verifyCaptcha(@Body ReqVerifyCaptcha body);

        @POST("/api/app/getShareData")
        Observable<RespAppShare> getAppShare(@Body ReqAppShare body);

        @POST("/api/aws/getSign")
        Observable<RespAWS> getAWS(@Body BaseReqEntity body);

        @POST("/api/hw/getSign")
        Observable<RespHWOBS> getHWOBS(@Body ReqHWOBS body);

        @POST("/api/system/reportShare")
        Observable<RespShare> reportShare(@Body ReqReportShare body);

        @POST("/api/app/getShareJumpData")
        Observable<BannerEntity> reqJumpData(@Body ReqJumpDate body);

        @POST("/api/text/translation")
        Observable<RespTranslation> translation(@Body ReqTranslation translation);

        @POST("/api/app/getTikTokInfo")
        Observable<RespTikTokId> reqTikTok(@Body ReqTikTokId body);

        @POST("/api/app/getImgCode")
        Observable<RespCaptcha> getCaptcha(@Body ReqGetCaptcha body);

        @POST("/api/game/getGameInfo")
        Observable<ResGameInfoList> getGameInfoList(@Body BaseReqEntity body);

        @POST("/api/game/listGameRoom")
        Observable<ResGameRoomList> getGamingRoomList(@Body ReqGamingRoom reqGamingRoom);

        @POST("/api/firstPage/roomDefault")
        Observable<RespCreateRoomDefault> getCreateRoomDefaultInfo(@Body BaseReqEntity body);

        @POST("/api/firstPage/openChatRoom")
        Observable<RespChatRoom> createChatRoom(@Body ReqCreateRoom body);

        @POST("/api/userSetUp/updateUserLanguage")
        Observable<RespUpdateUserLanguage> updateUserLanguage(@Body ReqUpdateUserLanguage body);

        @POST("/api/userSetUp/checkUserPwd")
        Observable<RespCheckOldPwd> checkUserPwd(@Body ReqCheckOldPwd body);

        @POST("/api/userSetUp/updateUserPwd")
        Observable<RespUpdateUserPwd> updateUserPwd(@Body ReqUpdateUserPwd body);

        @POST("/api/app/appRegister")
        Observable<RespLogin> phoneRegister(@Body ReqPhoneRegister body);

        @POST("/api/userSetUp/bindUserPhone")
        Observable<RespBindUserPhone> bindUserPhone(@Body ReqBindUserPhone body);

        @POST
        Observable<BaseResponseEntity> customReq(@Url String url, @Body ReqCustom body);

        @POST("/api/game/match")
        Observable<ResMatchGameRoom> matchGame(@Body ReqGamingRoom reqGamingRoom);

        @POST("/api/app/apiThirdLoginEx")
        Observable<RespLogin> thirdLogin(@Body ReqThirdLogin body);

        @POST("/api/more/serviceList")
        Observable<RespServiceInfo> getServiceInfo(@Body BaseReqEntity body);

        @POST("/api/setting/getInfo")
        Observable<RespSetting> getSetting(@Body BaseReqEntity body);

        @POST("/api/setting/strangerMsg")
        Observable<Object> setStrangerMsg(@Body ReqStrangerSwitch body);

        @POST("/api/feedback/list")
        Observable<RespFeedBackReason> getFeedBackReasonList(@Body BaseReqEntity body);

        @POST("/api/feedbackReport/list")
        Observable<RespReportReason> getReportReasonList(@Body BaseReqEntity body);

        @POST("/api/feedback/commit")
        Observable<BaseResponseEntity> commitFeedBack(@Body ReqCommitFeedBack body);

        @POST("/api/feedbackReport/commit")
        Observable<BaseResponseEntity> commitReport(@Body ReqCommitReport body);

        @POST("/api/system/getAppHint")
        Observable<RespAppHint> getAppHint(@Body BaseReqEntity body);

        @POST("/api/system/getSplashAD")
        Observable<SplashAdRes> getSplashAD(@Body ReqHomeVersion body);

        /**
         * Used by uploadBehaviorBatch with the no-cache Retrofit instance.
         */
        @POST("/api/more/behaviorBatch")
        Observable<BaseResponseEntity> uploadBehaviorBatch(@Body ReqBehaviorBatch reqBehaviorBatch);

        /**
         * Used by syncData, also via the no-cache instance.
         */
        @POST("/api/more/syncData")
        Observable<Object> syncData(@Body ReqSyncData reqSyncData);

        @POST("/api/chatRoomTopic/init")
        Observable<RespRoomThemeAndSkin> initRoomThemeAndSkin(@Body BaseReqEntity body);

        @POST("/api/sys/sensitiveWords")
        Observable<RespSensitiveWord> getSensitiveWord(@Body ReqSensitive body);

        @POST("/api/banner/list")
        Observable<RespOfficialWarmUp> getOfficialWarmUp(@Body ReqOfficialWarmUp req);

        @POST("/api/friendPage/config")
        Observable<RespFriendPageConfig> getFriendPageConfig(@Body BaseReqEntity body);

        @POST("/api/firstPage/signInitPlus")
        Observable<RespSignInInfo> getSignInInfo(@Body BaseReqEntity body);

        @POST("/api/firstPage/receiveReward")
        Observable<RespSignInResult> getSignInResult(@Body BaseReqEntity body);

        @POST("/api/redEnvelop/lottery")
        Observable<RespRedEnvelope> getRedEnvelopeResult(@Body ReqRedEnvelope reqRedEnvelope);

        @POST("/api/yiDun/check")
        Observable<BaseResponseEntity> yiDun(@Body ReqYiDun body);

    }

    /**
     * Asks for the data behind a shared link; type and params are set through ReqJumpDate's
     * setters and the response is parsed as a BannerEntity.
     */
    public static Observable<BannerEntity> getJumpData(String type,String params){
        ReqJumpDate req = new ReqJumpDate();
        req.getOptions().setType(type);
        req.getOptions().setParams(params);
        return getDefaultRetrofit().create(AppService.class)
                .reqJumpData(req)
                .compose(RxSchedulersHelper.<BannerEntity>threadOnIOMain());
    }

    /**
     * Submits feedback. picKey is sent as material, so a picture is referenced by a key string
     * rather than uploaded here.
     */
    public static Observable<BaseResponseEntity> commitFeedBack(String type, String desc, String picKey) {
        ReqCommitFeedBack req = new ReqCommitFeedBack();
        req.options.type = type;
        req.options.desc = desc;
        req.options.material = picKey;
        return getDefaultRetrofit().create(AppService.class)
                .commitFeedBack(req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Same shape as commitFeedBack plus toUserId, the user being reported; posts to
     * feedbackReport/commit.
     */
    public static Observable<BaseResponseEntity> commitReport(String type, String desc, String toUserId, String picKey) {
        ReqCommitReport req = new ReqCommitReport();
        req.options.type = type;
        req.options.desc = desc;
        req.options.toUserId = toUserId;
        req.options.material = picKey;
        return getDefaultRetrofit().create(AppService.class)
                .commitReport(req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * The ipCountry argument is sent under the option name type.
     */
    public static Observable<RespCountryInfo> getCountryInfo(String ipCountry) {
        ReqCountryInfo req = new ReqCountryInfo();
        req.options.type = ipCountry;
        return getDefaultRetrofit().create(AppService.class)
                .getCountryInfo(req)
                .compose(RxSchedulersHelper.<RespCountryInfo>threadOnIOMain());
    }

    /**
     * Requests a red envelope result, sending both activity fields exactly as given.
     */
    public static Observable<RespRedEnvelope> getRedEnvelopeResult(String activityType, String activityId) {
        ReqRedEnvelope req = new ReqRedEnvelope();
        req.options.activityType = activityType;
        req.options.activityId = activityId;
        return getDefaultRetrofit().create(AppService.class)
                .getRedEnvelopeResult(req)
                .compose(RxSchedulersHelper.<RespRedEnvelope>threadOnIOMain());
    }

    /**
     * Maps the boolean to the code the server expects: true sends "1", false sends "2".
     */
    public static Observable<Object> setStrangerMsg(boolean strange) {
        ReqStrangerSwitch req = new ReqStrangerSwitch();
        req.options.strangerSwitch = strange ? "1" : "2";
        return getDefaultRetrofit().create(AppService.class)
                .setStrangerMsg(req)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * Sends an empty ReqLogout; the request carries nothing beyond what the class fills when
     * constructed.
     */
    public static Observable<RespLogout> appLogout() {
        ReqLogout req = new ReqLogout();
        return getDefaultRetrofit().create(AppService.class)
                .appLogout(req)
                .compose(RxSchedulersHelper.<RespLogout>threadOnIOMain());
    }

    /**
     * Checks whether a phone number is already registered; userId is empty when nobody is signed
     * in.
     */
    public static Observable<RespCheckRegistered> checkRegistered(String phone, String areaCode) {
        ReqCheckRegistered req = new ReqCheckRegistered();
        req.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        req.options.phone = phone;
        req.options.areaCode = areaCode;
        return getDefaultRetrofit().create(AppService.class)
                .checkRegistered(req)
                .compose(RxSchedulersHelper.<RespCheckRegistered>threadOnIOMain());
    }

    /**
     * Opens a chat room with cover, name and announcement taken from the caller.
     */
    public static Observable<RespChatRoom> createChatRoom(String roomCover, String roomName, String roomAnnouncement) {
        ReqCreateRoom req = new ReqCreateRoom();
        req.options.roomCover = roomCover;
        req.options.roomName = roomName;
        req.options.roomAnnouncement = roomAnnouncement;
        return getDefaultRetrofit().create(AppService.class)
                .createChatRoom(req)
                .compose(RxSchedulersHelper.<RespChatRoom>threadOnIOMain());
    }

    /**
     * Posts to a caller-supplied URL through customReq. The options string is placed into
     * ReqCustom as one value, so the caller must pre-format any structured data.
     */
    public static Observable<BaseResponseEntity> customReq(String url, String options) {
        ReqCustom req = new ReqCustom();
        req.options = options;
        return getDefaultRetrofit().create(AppService.class)
                .customReq(url, req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Deletes a user bound to this device. deviceCode is set to null explicitly, so only userId
     * identifies the target.
     */
    public static Observable<BaseResponseEntity> delUserByDevice(String userId) {
        ReqUnBindDevice req = new ReqUnBindDevice();
        req.options.userId = userId;
        req.options.deviceCode = null;
        return getDefaultRetrofit().create(AppService.class)
                .delUserByDevice(req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Lists the devices bound to the given user id.
     */
    public static Observable<RespBindDeviceList> getBindDeviceList(String userId) {
        ReqQueryBindList req = new ReqQueryBindList();
        req.options.userId = userId;
        return getDefaultRetrofit().create(AppService.class)
                .getBindDeviceList(req)
                .compose(RxSchedulersHelper.<RespBindDeviceList>threadOnIOMain());
    }

    /**
     * Overwrites common.userId on the caller's request object before sending it, so the caller's
     * instance is changed.
     */
    public static Observable<RespCaptcha> getCaptcha(ReqGetCaptcha req) {
        req.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        return getDefaultRetrofit().create(AppService.class)
                .getCaptcha(req)
                .compose(RxSchedulersHelper.<RespCaptcha>threadOnIOMain());
    }

    /**
     * Fetches a signing response for the given type and returns it as RespHWOBS.
     */
    public static Observable<RespHWOBS> getHWOBS(String type) {
        ReqHWOBS req = new ReqHWOBS();
        req.options.type = type;
        return getDefaultRetrofit().create(AppService.class)
                .getHWOBS(req)
                .compose(RxSchedulersHelper.<RespHWOBS>threadOnIOMain());
    }

    /**
     * Requests a game URL for a room. isFullscreen is a boxed Boolean passed through as given,
     * including null.
     */
    public static Observable<RespHkysToken> getHkysGameUrl(String identity, String type, String roomId, Boolean isFullscreen) {
        ReqHkysToken req = new ReqHkysToken();
        req.options.identity = identity;
        req.options.type = type;
        req.options.roomId = roomId;
        req.options.isFullscreen = isFullscreen;
        return getDefaultRetrofit().create(AppService.class)
                .getHkysGameUrl(req)
                .compose(RxSchedulersHelper.<RespHkysToken>threadOnIOMain());
    }

    /**
     * Always asks for bannerType "101" and parses the reply as RespOfficialWarmUp.
     */
    public static Observable<RespOfficialWarmUp> getOfficialWarmUp() {
        ReqOfficialWarmUp req = new ReqOfficialWarmUp();
        req.options.bannerType = "101";
        return getDefaultRetrofit().create(AppService.class)
                .getOfficialWarmUp(req)
                .compose(RxSchedulersHelper.<RespOfficialWarmUp>threadOnIOMain());
    }

    /**
     * Asks for the text of the named agreement; userId falls back to an empty string when signed
     * out.
     */
    public static Observable<RespSettingAbout> getSystemAgreement(String agreement) {
        ReqSettingAbout req = new ReqSettingAbout();
        req.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        req.options.agreement = agreement;
        return getDefaultRetrofit().create(AppService.class)
                .getSystemAgreement(req)
                .compose(RxSchedulersHelper.<RespSettingAbout>threadOnIOMain());
    }

    /**
     * Sends a bare BaseReqEntity and parses the reply as ResUserByDevice.
     */
    public static Observable<ResUserByDevice> getUsersByDevice() {
        BaseReqEntity req = new BaseReqEntity();
        return getDefaultRetrofit().create(AppService.class)
                .getUsersByDevice(req)
                .compose(RxSchedulersHelper.<ResUserByDevice>threadOnIOMain());
    }

    /**
     * Replaces options with a new ReqDeviceIMEI.Option before setting imei, so this method does
     * not rely on the request class creating one.
     */
    public static Observable<BaseResponseEntity> reportIMEI(String imei) {
        ReqDeviceIMEI req = new ReqDeviceIMEI();
        req.options = new ReqDeviceIMEI.Option();
        req.options.imei = imei;
        return getDefaultRetrofit().create(AppService.class)
                .reportIMEI(req)
                .compose(RxSchedulersHelper.<BaseResponseEntity>threadOnIOMain());
    }

    /**
     * Reports location with lat and lng converted by String.valueOf, matching the format used by
     * getNearbyUser.
     */
    public static Observable<Object> reportPosition(double lat, double lng) {
        ReqReportPosition req = new ReqReportPosition();
        req.options.lat = String.valueOf(lat);
        req.options.lng = String.valueOf(lng);
        return getDefaultRetrofit().create(AppService.class)
                .reportPosition(req)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * Sends the given token in the tk field.
     */
    public static Observable<Object> reportPushInfo(String tk) {
        ReqReportPushInfo req = new ReqReportPushInfo();
        req.options.tk = tk;
        return getDefaultRetrofit().create(AppService.class)
                .reportPushInfo(req)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * Sends the referrer string as received.
     */
    public static Observable<Object> reportReferrer(String referrer) {
        ReqReportReferrer req = new ReqReportReferrer();
        req.options.referrer = referrer;
        return getDefaultRetrofit().create(AppService.class)
                .reportReferrer(req)
                .compose(RxSchedulersHelper.<Object>threadOnIOMain());
    }

    /**
     * shareLabel stays an int in the body, unlike the paging values in getRoomPage, which are
     * turned into strings.
     */
    public static Observable<RespShare> reportShare(int shareLabel, String content, String shareWhere) {
        ReqReportShare req = new ReqReportShare();
        req.options.shareLabel = shareLabel;
        req.options.content = content;
        req.options.shareWhere = shareWhere;
        return getDefaultRetrofit().create(AppService.class)
                .reportShare(req)
                .compose(RxSchedulersHelper.<RespShare>threadOnIOMain());
    }

    /**
     * Exchanges an auth code and its code verifier; the server returns them as RespTikTokId.
     * userId falls back to an empty string when signed out.
     */
    public static Observable<RespTikTokId> reqTikTokId(String code, String codeVerifier) {
        ReqTikTokId req = new ReqTikTokId();
        req.common.userId = (UserAccountProvider.instance().getUser() == null) ? "" : UserAccountProvider.instance().getUserId();
        req.getOptions().setCode(code);
        req.getOptions().setCodeVerifier(codeVerifier);
        return getDefaultRetrofit().create(AppService.class)
                .reqTikTok(req)
                .compose(RxSchedulersHelper.<RespTikTokId>threadOnIOMain());
    }

    /**
     * Updates the user's language preference with the given code.
     */
    public static Observable<RespUpdateUserLanguage> updateUserLanguage(String language) {
        ReqUpdateUserLanguage req = new ReqUpdateUserLanguage();
        req.options.language = language;
        return getDefaultRetrofit().create(AppService.class)
                .updateUserLanguage(req)
                .compose(RxSchedulersHelper.<RespUpdateUserLanguage>threadOnIOMain());
    }

    /**
     * Both passwords are sent in their own fields as given, without the semicolon joining and
     * encoding that phoneLogin applies.
     */
    public static Observable<RespUpdateUserPwd> updateUserPwd(String newPwd, String oldPwd) {
        ReqUpdateUserPwd req = new ReqUpdateUserPwd();
        req.options.newPwd = newPwd;
        req.options.oldPwd = oldPwd;
        return getDefaultRetrofit().create(AppService.class)
                .updateUserPwd(req)
                .compose(RxSchedulersHelper.<RespUpdateUserPwd>threadOnIOMain());
    }

    /**
     * The caller builds the ReqCheckOldPwd; it is posted unchanged to checkUserPwd.
     */
    public static Observable<RespCheckOldPwd> checkOldPassword(ReqCheckOldPwd req) {
        return getDefaultRetrofit().create(AppService.class)
                .checkUserPwd(req)
                .compose(RxSchedulersHelper.<RespCheckOldPwd>threadOnIOMain());
    }

    /**
     * From here on, each wrapper sends a freshly constructed empty request and differs only in
     * endpoint and response type.
     */
    public static Observable<RespAWS> getAWS() {
        return getDefaultRetrofit().create(AppService.class)
                .getAWS(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespAWS>threadOnIOMain());
    }

    public static Observable<RespAppHint> getAppHint() {
        return getDefaultRetrofit().create(AppService.class)
                .getAppHint(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespAppHint>threadOnIOMain());
    }

    public static Observable<RespClientConfig> getClientConfig() {
        return getDefaultRetrofit().create(AppService.class)
                .getClientConfig(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespClientConfig>threadOnIOMain());
    }

    public static Observable<RespCreateRoomDefault> getCreateRoomDefaultInfo() {
        return getDefaultRetrofit().create(AppService.class)
                .getCreateRoomDefaultInfo(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespCreateRoomDefault>threadOnIOMain());
    }

    public static Observable<RespFeedBackReason> getFeedBackReasonList() {
        return getDefaultRetrofit().create(AppService.class)
                .getFeedBackReasonList(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespFeedBackReason>threadOnIOMain());
    }

    public static Observable<RespFriendPageConfig> getFriendPageConfig() {
        return getDefaultRetrofit().create(AppService.class)
                .getFriendPageConfig(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespFriendPageConfig>threadOnIOMain());
    }

    public static Observable<ResGameInfoList> getGameInfoList() {
        return getDefaultRetrofit().create(AppService.class)
                .getGameInfoList(new BaseReqEntity())
                .compose(RxSchedulersHelper.<ResGameInfoList>threadOnIOMain());
    }

    public static Observable<RespHomeOther> getHomeOther() {
        return getDefaultRetrofit().create(AppService.class)
                .getHomeOther(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespHomeOther>threadOnIOMain());
    }

    public static Observable<RespHomeTask> getHomeTask() {
        return getDefaultRetrofit().create(AppService.class)
                .getHomeTask(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespHomeTask>threadOnIOMain());
    }

    public static Observable<RespHomeWorldGame> getHomeWorldGame() {
        return getDefaultRetrofit().create(AppService.class)
                .getHomeWorldGame(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespHomeWorldGame>threadOnIOMain());
    }

    public static Observable<RespHotRegisterCountry> getHotRegisterCountry() {
        return getDefaultRetrofit().create(AppService.class)
                .getHotRegisterCountry(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespHotRegisterCountry>threadOnIOMain());
    }

    /**
     * Uses BaseReqEmptyUserIdEntity as the body, matching the service signature for loginType.
     */
    public static Observable<RespLoginConfig> getLoginConfig() {
        return getDefaultRetrofit().create(AppService.class)
                .getLoginConfig(new BaseReqEmptyUserIdEntity())
                .compose(RxSchedulersHelper.<RespLoginConfig>threadOnIOMain());
    }

    public static Observable<RespNearbyUserFilter> getNearbyUserFilter() {
        return getDefaultRetrofit().create(AppService.class)
                .getNearbyUserFilter(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespNearbyUserFilter>threadOnIOMain());
    }

    /**
     * Composes threadOnIO instead of threadOnIOMain, so the thread choice differs from the other
     * wrappers.
     */
    public static Observable<RespAppUpdate> getNewestVersion() {
        return getDefaultRetrofit().create(AppService.class)
                .getNewestVersion(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespAppUpdate>threadOnIO());
    }

    public static Observable<RespReportReason> getReportReasonList() {
        return getDefaultRetrofit().create(AppService.class)
                .getReportReasonList(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespReportReason>threadOnIOMain());
    }

    /**
     * Returns the Observable with no thread transformer composed, leaving scheduling entirely to
     * the subscriber.
     */
    public static Observable<RespSensitiveWord> getSensitiveWord() {
        return getDefaultRetrofit().create(AppService.class)
                .getSensitiveWord(new ReqSensitive());
    }

    public static Observable<RespServiceInfo> getServiceInfo() {
        return getDefaultRetrofit().create(AppService.class)
                .getServiceInfo(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespServiceInfo>threadOnIOMain());
    }

    public static Observable<RespSetting> getSetting() {
        return getDefaultRetrofit().create(AppService.class)
                .getSetting(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespSetting>threadOnIOMain());
    }

    public static Observable<RespSignInInfo> getSignInInfo() {
        return getDefaultRetrofit().create(AppService.class)
                .getSignInInfo(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespSignInInfo>threadOnIOMain());
    }

    public static Observable<RespSignInResult> getSignInResult() {
        return getDefaultRetrofit().create(AppService.class)
                .getSignInResult(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespSignInResult>threadOnIOMain());
    }

    /**
     * Sends an empty ReqHomeVersion whose version is never set here, unlike the getHome calls
     * above.
     */
    public static Observable<SplashAdRes> getSplashAD() {
        return getDefaultRetrofit().create(AppService.class)
                .getSplashAD(new ReqHomeVersion())
                .compose(RxSchedulersHelper.<SplashAdRes>threadOnIOMain());
    }

    public static Observable<RespSystemConfig> getSystemConfig() {
        return getDefaultRetrofit().create(AppService.class)
                .getSystemConfig(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespSystemConfig>threadOnIOMain());
    }

    public static Observable<RespTencentImUserSig> getTencentImUserSig() {
        return getDefaultRetrofit().create(AppService.class)
                .getTencentImUserSig(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespTencentImUserSig>threadOnIOMain());
    }

    /**
     * Sends an empty BaseReqEntity to chatRoomTopic/init and returns the parsed
     * RespRoomThemeAndSkin.
     */
    public static Observable<RespRoomThemeAndSkin> initRoomThemeAndSkin() {
        return getDefaultRetrofit().create(AppService.class)
                .initRoomThemeAndSkin(new BaseReqEntity())
                .compose(RxSchedulersHelper.<RespRoomThemeAndSkin>threadOnIOMain());
    }
}
