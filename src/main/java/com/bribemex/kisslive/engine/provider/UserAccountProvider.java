/*
 * Keeps the signed-in user's profile for the whole app in one lazily created instance, backed by a
 * per-user cache read through InfoCacheUtil and by MMKV key-value entries. A login flow calls
 * save, which records the user id and IM signatures, persists the UserEntity, logs into the IM
 * service chosen by the entity's IM config and preloads images. Later getters read the in-memory
 * entity, loading it from the cache by user id on first use, and fall back to fixed defaults when
 * there is none. Most setters change the loaded entity and also write that one field to the cache.
 * logout clears the session, signs out of a third-party provider picked by the stored login type,
 * and drops the instance so the next instance() call starts fresh.
 */
package com.bribemex.kisslive.engine.provider;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.ToolsForThisProject;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImLoginManager;
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage;
import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.LoginEntity;
import com.bribemex.kisslive.model.MedalEntity;
import com.bribemex.kisslive.model.OfficialEntity;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.model.VipInfo;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.bean.resp.ShieldEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.cache.NimUserInfoCache;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.LoginHelper;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户相关数据的存取工具类
 */
public class UserAccountProvider {


    public static final String CURRENT_USER_ID_KEY = "current_user_id";
    public static final String CURRENT_USER_SZLM = "current_user_szlm";
    public static final String CURRENT_USER_TOKEN = "current_user_token";


    /**
     * Single shared instance; instance() creates it on first call, and logout sets it back to null
     * so the next call builds an empty one.
     */
    private static UserAccountProvider provider = null;

    /**
     * Id of the current user, set by save and cleared by logout; it is also the key getUser loads
     * the cached entity with, so while it is empty no entity can be loaded.
     */
    private String userId = "";
    /**
     * IM and RTC signatures copied from the entity in save and blanked in logout; public so
     * callers read them directly.
     */
    public String tencentImUserSig = "";
    public String tencentRtcUserSig = "";
    /**
     * In-memory profile, null until save, updateUser or a successful cache load in getUser.
     */
    private UserEntity userEntity;

    private Boolean inReLogin = false; //本地是否在重新登录尝试中
    /**
     * Prefix of the per-user MMKV key of the shield list, e.g. user id "u1" gives the key
     * "ShieldList_u1".
     */
    private final String mineShieldList =
            "ShieldList_";

    private UserAccountProvider() {


    }

    /**
     * Creates the instance on first call without any locking and returns the same object until
     * logout resets the reference.
     */
    public static UserAccountProvider instance() {
        if (provider == null) {
            provider = new UserAccountProvider();
        }

        return provider;
    }

    /**
     * Calls getUser for its lazy load, so after a true result callers can dereference getUser()
     * directly.
     */
    private boolean makesureUserEntity() {
        getUser();
        if (userEntity == null) {
            return false;
        }

        return true;
    }

    /**
     * True only when userId holds a non-empty value; getUserId itself never loads anything.
     */
    private boolean makesureUserId() {
        getUserId();
        if (TextUtils.isEmpty(this.userId)) {
            return false;
        }

        return true;
    }

    /**
     * Every profile getter below follows this pattern: make sure the entity is loaded, return its
     * field, otherwise return a fixed default (18 here).
     */
    public int getAge() {
        if (makesureUserEntity()) {
            return getUser().age;
        }
        //默认18岁
        return 18;
    }

    public String getBirthday() {
        if (makesureUserEntity()) {
            return getUser().birthday;
        }
        return "";
    }

    public int getCharm() {
        if (makesureUserEntity()) {
            return getUser().charm;
        }
        return 0;
    }

    public int getCostLevel() {
        if (makesureUserEntity()) {
            return getUser().costLevel;
        }
        return 0;
    }

    public long getCrystal() {
        if (makesureUserEntity()) {
            return getUser().crystal;
        }
        return 0;
    }

    public long getDiamond() {
        if (makesureUserEntity()) {
            return getUser().diamond;
        }
        return 0;
    }

    public long getDiamondIncome() {
        if (makesureUserEntity()) {
            return getUser().diamondIncome;
        }
        return 0;
    }

    //获取是否为快速进房模式
    public String getFastMode() {
        // Kept as a string in MMKV under a key with no user id in it, so the value outlives logout
        // and is shared by every account; missing or non-string values give "".
        Object obj = MMKVUtil.getInstance().decodePrimitive("USER_FAST_MODE", String.class);
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return "";
        }
    }

    public long getGold() {
        if (makesureUserEntity()) {
            return getUser().gold;
        }
        return 0;
    }

    public DressEntity getHeadDress() {
        if (makesureUserEntity()) {
            return getUser().headDress;
        }
        return null;
    }

    public String getHeadImg() {
        if (makesureUserEntity()) {
            return getUser().headImg;
        }
        return "";
    }

    public DressEntity getHorseDress() {
        if (makesureUserEntity()) {
            return getUser().horseDress;
        }
        return null;
    }

    public String getIdNoLevel() {
        if (makesureUserEntity()) {
            return getUser().idNoLevel;
        }
        return "";
    }

    public String getIdentityId() {
        // A null or empty identity id also returns "", so callers never get null.
        if (makesureUserEntity() && getUser() != null && !TextUtils.isEmpty(getUser().identityId)) {
            return getUser().identityId;
        }
        return "";
    }

    public int getIdentityIdBackGroundLevel() {
        if (makesureUserEntity()) {
            return getUser().identityIdBackGroundLevel;
        }
        return 0;
    }

    public int getIdentityIdLevel() {
        if (makesureUserEntity()) {
            return getUser().identityIdLevel;
        }
        return 0;
    }


    public int getIncome() {
        if (makesureUserEntity()) {
            return getUser().income;
        }
        return 0;
    }

    //获取是否开启隐身进场
    public String getInvisibilityJoin() {
        Object obj = MMKVUtil.getInstance().decodePrimitive("USER_INVISIBILITY_JOIN", String.class);
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return "";
        }
    }

    public String getIsOurUser() {
        if (makesureUserEntity()) {
            return getUser().isOurUser;
        }

        return "";
    }

    public List<MedalEntity> getMedals() {
        if (makesureUserEntity()) {
            return getUser().medals;
        }
        return null;
    }

    public String getNickName() {
        if (makesureUserEntity()) {
            return getUser().nickName;
        }
        return "";
    }

    public int getNobility() {
        if (makesureUserEntity()) {
            return getUser().nobility;
        }
        return 0;
    }

    public long getNobilityExpire() {
        if (makesureUserEntity()) {
            return getUser().nobilityExpire;
        }
        return 0;
    }

    public int getRecharge() {
        if (makesureUserEntity()) {
            return getUser().recharge;
        }
        return 0;
    }

    public String getRoomId() {
        if (makesureUserEntity()) {
            return getUser().roomId;
        }
        return "";
    }

    public int getSVipLevel() {
        if (makesureUserEntity()) {
            return getUser().svipLevel;
        }
        return 0;
    }

    public String getScore() {
        if (makesureUserEntity()) {
            return getUser().score;
        }
        // Default is the string "0", not an empty string like the other text getters.
        return "0";
    }

    public String getSex() {
        if (makesureUserEntity()) {
            return getUser().sex;
        }
        // With no loaded user the sex falls back to "2".
        return "2";
    }

    public String getSexStr() {
        // Maps "1" to the male label, "2" to the female label and empty or any other value to the
        // private label; since getSex returns "2" when no user is loaded, that case shows the
        // female label.
        if (TextUtils.isEmpty(getSex())) {
            return AppApplication.mContext.getResources().getString(R.string.gender_private);
        } else if (TextUtils.equals("1", getSex())) {
            return AppApplication.mContext.getResources().getString(R.string.gender_male);
        } else if (TextUtils.equals("2", getSex())) {
            return AppApplication.mContext.getResources().getString(R.string.gender_female);
        } else {
            return AppApplication.mContext.getResources().getString(R.string.gender_private);
        }
    }

    //获取屏蔽列表
    public List<ShieldEntity> getShieldList() {
        String result;
        List<ShieldEntity> shieldEntityList;
        try {
            // Key is per user; while userId is empty the lookup uses the bare prefix
            // "ShieldList_".
            result = MMKVUtil.getInstance().decodePrimitive(mineShieldList + getUserId(), String.class);
            if (!TextUtils.isEmpty(result)) {
                // The TypeToken carries the generic element type so Gson builds ShieldEntity
                // objects instead of untyped maps.
                Type type = new TypeToken<List<ShieldEntity>>() {
                }.getType();
                shieldEntityList = GsonManager.getDefaultGson().fromJson(result, type);

                // A null parse result or an empty array both become a fresh list, so this method
                // never returns null.
                if (CollectionUtil.isEmpty(shieldEntityList)) {
                    shieldEntityList = new ArrayList<>();
                }
            } else {
                shieldEntityList = new ArrayList<>();
            }
        } catch (Exception e) {
            // Any read or parse failure is logged and also yields an empty list.
            e.printStackTrace();
            shieldEntityList = new ArrayList<>();
        }
        return shieldEntityList;
    }

    public String getShortId() {
        if (makesureUserEntity() &&
                getUser() != null && !TextUtils.isEmpty(getUser().shortId)) {
            return getUser().shortId;
        }
        return "";
    }

    public UserEntity getUser() {
        // Loads only once; later calls return the same object, so changes made by setters stay
        // visible until save, updateUser or logout replaces it.
        if (userEntity == null) {
            if (makesureUserId()) {
                try {
                    // Reflection errors are only logged and leave the entity null, so getters fall
                    // back to their defaults.
                    userEntity = InfoCacheUtil.infoCacheRead(UserEntity.class, userId);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return userEntity;
    }

    public String getUserLabelImageUrl() {
        if (makesureUserEntity()) {
            return getUser().userLabelImageUrl;
        }
        return "";
    }

    public VipInfo getVipInfo() {
        if (makesureUserEntity()) {
            return getUser().vipInfo;
        }
        return null;
    }

    //是否拥有动态头像权限
    public boolean hasDynamicAvatarPermission() {
        // False when no user is loaded.
        if (makesureUserEntity()) return getUser().hasDynamicAvatarPermission;
        else return false;
    }

    //登录时获取是否返回快速进房模式
    public boolean isFastMode() {
        Object obj = MMKVUtil.getInstance().decodePrimitive("USER_FAST_MODE", String.class);
        if (obj instanceof String) {
            // Only the stored string "1" means on; any other string or a missing value means off.
            return "1".equals(obj);
        } else {
            return false;
        }
    }

    //是否为gm
    public boolean isGm() {
        Object obj = MMKVUtil.getInstance().decodePrimitive("user_gm", String.class);
        if (obj instanceof String) {
            return "1".equals(obj);
        } else {
            return false;
        }
    }

    //是否开启隐身进场
    public boolean isInvisibilityJoin() {
        Object obj = MMKVUtil.getInstance().decodePrimitive("USER_INVISIBILITY_JOIN", String.class);
        if (obj instanceof String) {
            return "1".equals(obj);
        } else {
            return false;
        }
    }

    /**
     * Clears fields on the object instance() returns, then nulls that reference at the end, so
     * code holding an old reference keeps an emptied object while new instance() calls get a fresh
     * one.
     */
    public void logout() {
        CommonInfoProvider.respHomeAbout = null;
        UserAccountProvider.instance().userId = "";
        UserAccountProvider.instance().tencentImUserSig = "";
        UserAccountProvider.instance().tencentRtcUserSig = "";
        UserAccountProvider.instance().userEntity = null;
        // Blanks the user id and token used by the network layer and the persisted token, so later
        // requests carry no session.
        NetInfoProvider.setUserId("");
        NetInfoProvider.setHttpToken("");
        MMKVUtil.getInstance().encodePrimitive(CURRENT_USER_TOKEN, "");
        try {
            // The login type comes from MMKV first; if absent it is taken from the cached
            // LoginEntity, whose string type is parsed as an integer.
            Integer loginType = MMKVUtil.getInstance().decodePrimitive("login_type", Integer.class);
            if (loginType == null) {
                LoginEntity loginEntity = new LoginHelper(null).checkLogin();
                if (loginEntity != null) {
                    // If this parse throws, the catch below skips the provider sign-out and the
                    // LoginEntity reset, while the fields cleared above stay cleared.
                    loginType = Integer.parseInt(loginEntity.getAccountLoginType());
                }
            }
            // A known non-negative type signs out of its own provider only; Phone and Email have
            // no third-party session to end.
            if (loginType != null && loginType > -1) {
                if (loginType == Constants.LoginType.Google.getValue()) {
                    new LoginHelper().logoutGoogle();
                } else if (loginType == Constants.LoginType.FaceBook.getValue()) {
                    new LoginHelper().logoutFacebook();
                } else if (loginType == Constants.LoginType.Phone.getValue() ||
                        loginType == Constants.LoginType.Email.getValue()) {
                    //手机号和邮箱登录无需退出第三方账号
                } else if (loginType == Constants.LoginType.Line.getValue()) {
                    new LoginHelper().logoutLine();
                } else if (loginType == Constants.LoginType.Twitter.getValue()) {

                }
            } else {
                // With no usable type, Google, Facebook and Line are all signed out.
                new LoginHelper().logoutGoogle();
                new LoginHelper().logoutFacebook();
                new LoginHelper().logoutLine();
            }
            //清除loginEntity
            InfoCacheUtil.infoCacheWrite(new LoginEntity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Dropping the reference makes the next instance() call create a new object with empty
        // fields.
        provider = null;

    }

    /**
     * Logs into the IM service chosen by systemImConfig: the Tencent path passes tencentImUserSig
     * as the credential, the other passes imPwd. The login is skipped when imLogin is false, but
     * the current user is added to NimUserInfoCache in both cases.
     */
    private void doOtherMethod(UserEntity entity, Boolean imLogin) {
        DebugLog.e("MNPUJOYESZWSQOU", "_");
        DebugLog.e("MNPUJOYESZWSQOU", "_");
        DebugLog.e("MNPUJOYESZWSQOU", "doOtherMethod --> imLogin = " + imLogin);
        DebugLog.e("MNPUJOYESZWSQOU", "userId = " + entity.userId);
        DebugLog.e("MNPUJOYESZWSQOU", "shortId = " + entity.shortId);
        DebugLog.e("MNPUJOYESZWSQOU", "identityId = " + entity.identityId);
        DebugLog.e("MNPUJOYESZWSQOU", "systemImConfig = " + entity.getSystemImConfig());

        // imLogin is unboxed here, so callers must pass a non-null value.
        if (imLogin) {
            IMManager.INSTANCE.setCurrentImType(entity.getSystemImConfig());
            if (IMManager.INSTANCE.isTIM()) {
                ImLoginManager.INSTANCE.doLogin(entity.userId, entity.tencentImUserSig);
            } else {
                ImLoginManager.INSTANCE.doLogin(entity.userId, entity.imPwd);
            }
        }
        NimUserInfoCache.getInstance().addCurrentUser();
    }

    /**
     * Call after a successful login; from is used only in the debug log, and imLogin decides
     * whether doOtherMethod starts an IM login.
     */
    public void save(
            String from,
            UserEntity userEntity,
            Boolean imLogin
    ) {

        if (DebugLog.logIsOpen) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "用户登录成功 --> imLogin = " + imLogin+", from = "+from);
            DebugLog.e("LJYZZTWZRFMZ", "userId = " + userEntity.userId);
            DebugLog.e("LJYZZTWZRFMZ", "shortId = " + userEntity.shortId);
            DebugLog.e("LJYZZTWZRFMZ", "identityId = " + userEntity.identityId);
            DebugLog.e("MNPUJOYESZWSQOU", "nickName = " + userEntity.nickName);
            DebugLog.e("MNPUJOYESZWSQOU", "headImg = " + StringUtil.getImageUrl(userEntity.headImg, ""));
            // The debug label treats config value 2 as Tencent IM and anything else as NetEase.
            DebugLog.e("LJYZZTWZRFMZ", "IM环境 = " + (userEntity.getSystemImConfig() == 2 ? "腾讯" : "云信"));
            DebugLog.e("UWKINFCLNQIS", "userLabelImageUrl = " + userEntity.userLabelImageUrl);
            DebugLog.e("UWKINFCLNQIS", "identityIdBackGroundLevel = " + userEntity.identityIdBackGroundLevel);
        }

        // Fields are set before any persistence or IM work, so getters reflect the new user even
        // if the cache write below fails.
        this.userId = userEntity.userId;
        this.tencentImUserSig = userEntity.tencentImUserSig;
        this.tencentRtcUserSig = userEntity.tencentRtcUserSig;
        this.userEntity = userEntity;

        // Tags crash reports with the user id and nickname.
        CrashReport.setUserId(userEntity.userId);
        CrashReport.putUserData(AppApplication.mContext, "UserName", userEntity.nickName);

        try {
            // Cache key is the user id, the same key getUser reads with; failures are logged and
            // the in-memory state is kept.
            InfoCacheUtil.infoCacheWrite(userEntity, userEntity.userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        doOtherMethod(userEntity, imLogin);
        // For config value 2 NetEase push and notifications are turned off; errors from the
        // NetEase client are logged and ignored.
        if(userEntity.getSystemImConfig() == 2) {
            try{
                NIMClient.getService(MixPushService.class).enable(false);
                NIMClient.toggleNotification(false);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //历史记录迁移数据初始化
        NIMHistoricalMsgMigrationManage.INSTANCE.onUserLogin(userEntity.getSystemImConfig(), userEntity.userId, userEntity.imPwd);

        // Warms the image cache for the avatar and label image so later screens show them sooner.
        ToolsForThisProject.preloadRemoteImage(userEntity.headImg);
        ToolsForThisProject.preloadRemoteImage(userEntity.userLabelImageUrl);
    }

    /**
     * Builds a record of this login with null strings replaced by "" (nickName is copied as is),
     * merges it into the MMKV list "loginAccountList" and writes it as the current cached login.
     */
    public void savePhoneInfo(String areaCode, String phone, String pwd, String email, String userId, String accountLoginType, UserEntity userEntity) {
        // The password is also kept under its own MMKV key, the same key savePwd writes.
        MMKVUtil.getInstance().encodePrimitive("phone_login_pwd", pwd);
        LoginEntity loginEntity = new LoginEntity();

        loginEntity.setAreaCode(areaCode == null ? "" : areaCode);
        loginEntity.setPhone(phone == null ? "" : phone);

        loginEntity.setUserId(userId == null ? "" : userId);
        loginEntity.setAccountLoginType(accountLoginType == null ? "" : accountLoginType);
        loginEntity.setAccountId(userEntity.identityId == null ? "" : userEntity.identityId);
        loginEntity.setAccountUserId(userEntity.userId == null ? "" : userEntity.userId);
        // Login time in epoch milliseconds.
        loginEntity.setAccountLoginTime(System.currentTimeMillis());

        loginEntity.setEmail(email == null ? "" : email);
        loginEntity.setPwd(pwd == null ? "" : pwd);
        loginEntity.setNickName(userEntity.nickName);
        loginEntity.setAvatar(userEntity.headImg == null ? "" : userEntity.headImg);
        try {
            ArrayList<LoginEntity> loginAccountList = new ArrayList<>();
            Object cacheValue = MMKVUtil.getInstance().decodePrimitive("loginAccountList", String.class);
            if (cacheValue instanceof String && !TextUtils.isEmpty((String) cacheValue)) {
                ArrayList<LoginEntity> entities = GsonManager.getDefaultGson().fromJson(
                        (String) cacheValue,
                        new TypeToken<List<LoginEntity>>() {
                        }.getType()
                );
                // Entries with the same accountUserId are replaced in place by the new record and
                // the rest keep their order; e.g. [A(u1), B(u2)] plus a new u2 record gives [A,
                // new].
                for (LoginEntity loginEnt : entities) {
                    if (loginEnt.getAccountUserId().equals(loginEntity.getAccountUserId())) {
                        loginAccountList.add(loginEntity);
                    } else {
                        loginAccountList.add(loginEnt);
                    }
                }
            }
            // After a replacement the list already holds this same object, so contains finds it
            // and nothing is appended; otherwise the record goes at the end, e.g. a new u3 record
            // gives [A, B, new].
            if (!loginAccountList.contains(loginEntity)) {
                loginAccountList.add(loginEntity);
            }

            MMKVUtil.getInstance().encodePrimitive(
                    "loginAccountList",
                    GsonManager.getDefaultGson().toJson(loginAccountList)
            );
            InfoCacheUtil.infoCacheWrite(loginEntity);
        } catch (Exception ex) {
            // A failure anywhere in the block skips both the list write and the current-login
            // write, while the password saved above stays.
            ex.printStackTrace();
        }
    }

    /**
     * Updates the stored password key and the password on the cached current LoginEntity, leaving
     * the account list as it was.
     */
    public void savePwd(String pwd) {
        MMKVUtil.getInstance().encodePrimitive("phone_login_pwd", pwd);
        try {
            LoginEntity entity = InfoCacheUtil.infoCacheRead(LoginEntity.class);
            entity.setPwd(pwd);
            InfoCacheUtil.infoCacheWrite(entity);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setter pattern used below: the loaded entity is updated only if it exists, but the single
     * field is written to the cache under getUserId() in every case; the second argument names the
     * cached field.
     */
    public void setAge(int age) {
        if (makesureUserEntity()) {
            getUser().age = age;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "age", age, getUserId());
    }

    public void setBirthday(String birthday) {
        if (makesureUserEntity()) {
            getUser().birthday = birthday;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "birthday", birthday, getUserId());
    }

    public void setCharm(int charm) {
        if (makesureUserEntity()) {
            getUser().charm = charm;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "charm", charm, getUserId());
    }

    public void setCostLevel(int costLevel) {
        if (makesureUserEntity()) {
            getUser().costLevel = costLevel;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "costLevel", costLevel, getUserId());
    }

    public void setCrystal(long crystal) {
        if (makesureUserEntity()) {
            getUser().crystal = crystal;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "crystal", crystal, getUserId());
    }

    public void setDiamond(long diamond) {
        if (makesureUserEntity()) {
            getUser().diamond = diamond;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "diamond", diamond, getUserId());
    }

    public void setDiamondIncome(int diamondIncome) {
        if (makesureUserEntity()) {
            getUser().diamondIncome = diamondIncome;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "diamondIncome", diamondIncome, getUserId());
    }

    public void setGold(long gold) {
        if (makesureUserEntity()) {
            getUser().gold = gold;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "gold", gold, getUserId());
    }

    /**
     * Only changes memory; with no cache write the value lasts until the entity is reloaded or
     * replaced.
     */
    public void setHasDynamicAvatarPermission(boolean hasDynamicAvatarPermission) {
        if (makesureUserEntity()) getUser().hasDynamicAvatarPermission = hasDynamicAvatarPermission;
    }

    public void setHeadDress(DressEntity headDress) {
        if (makesureUserEntity()) {
            getUser().headDress = headDress;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "headDress", headDress, getUserId());
    }

    public void setHeadImg(String headImg) {
        if (makesureUserEntity()) {
            getUser().headImg = headImg;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "headImg", headImg, getUserId());
    }

    public void setHorseDress(DressEntity horseDress) {
        if (makesureUserEntity()) {
            getUser().horseDress = horseDress;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "horseDress", horseDress, getUserId());
    }

    public void setIdNoLevel(String level) {
        if (makesureUserEntity()) {
            getUser().idNoLevel = level;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "idNoLevel", level, getUserId());
    }

    public void setIdentityId(String identityId) {
        if (makesureUserEntity()) {
            getUser().identityId = identityId;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "identityId", identityId, getUserId());
    }

    /**
     * Derives the id level from the length: 4 characters give 2, 6 give 1, anything else 0; e.g.
     * "1234" gives level 2 and background level 3. identityId must be non-null, since its length
     * is read after setIdentityId has stored it.
     */
    public void setIdentityIdAndBack(String identityId) {
        setIdentityId(identityId);
        int level = 0;
        switch (identityId.length()) {
            case 4:
                level = 2;
                break;
            case 6:
                level = 1;
                break;
            default:
                level = 0;
                break;
        }
        setIdentityIdBackGroundLevel(identityId);
        setIdentityIdLevel(level);

    }

    /**
     * Background level by length: 2 gives 4, 3 or 4 give 3, 5 or 6 give 2, 7 or 8 give 1, anything
     * else 0; e.g. "12345678" gives 1. Unlike identityIdLevel it is kept only in memory.
     */
    public void setIdentityIdBackGroundLevel(String identityId) {
        if (makesureUserEntity()) {
            switch (identityId.length()) {
                case 2:
                    getUser().identityIdBackGroundLevel = 4;
                    break;
                case 3:
                case 4:
                    getUser().identityIdBackGroundLevel = 3;
                    break;
                case 5:
                case 6:
                    getUser().identityIdBackGroundLevel = 2;
                    break;
                case 7:
                case 8:
                    getUser().identityIdBackGroundLevel = 1;
                    break;
                default:
                    getUser().identityIdBackGroundLevel = 0;
                    break;

            }
        }
    }


    public void setIdentityIdLevel(int identityIdLevel) {
        if (makesureUserEntity()) {
            getUser().identityIdLevel = identityIdLevel;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "identityIdLevel", identityIdLevel, getUserId());
    }

    public void setIncome(int income) {
        if (makesureUserEntity()) {
            getUser().income = income;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "income", income, getUserId());
    }

    public void setIsOurUser(String isOurUser) {
        if (makesureUserEntity()) {
            getUser().isOurUser = isOurUser;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "isOurUser", isOurUser, getUserId());
    }

    /**
     * Memory only; medals are not written to the cache.
     */
    public void setMedals(List<MedalEntity> medals) {
        if (makesureUserEntity()) {
            getUser().medals = medals;
        }
    }

    public void setNickName(String nickName) {
        if (makesureUserEntity()) {
            getUser().nickName = nickName;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "nickName", nickName, getUserId());
    }

    public void setNobility(int nobility) {
        if (makesureUserEntity()) {
            getUser().nobility = nobility;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "nobility", nobility, getUserId());
    }

    public void setNobilityExpire(long nobilityExpire) {
        if (makesureUserEntity()) {
            getUser().nobilityExpire = nobilityExpire;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "nobilityExpire", nobilityExpire, getUserId());
    }

    /**
     * Stores the official entity both on the loaded user and in the cache under the field name
     * "officialEntity".
     */
    public void setOfficial(OfficialEntity officialEntity) {
        if (makesureUserEntity()) {
            getUser().officialEntity = officialEntity;
        }
        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "officialEntity", officialEntity, getUserId());
    }

    /**
     * Writes the entity's authPhone field, not the phone kept in the login record.
     */
    public void setPhone(String authPhone) {
        if (makesureUserEntity()) {
            getUser().authPhone = authPhone;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "authPhone", authPhone, getUserId());
    }

    public void setPopDress(DressEntity popDress) {
        if (makesureUserEntity()) {
            getUser().popDress = popDress;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "popDress", popDress, getUserId());
    }

    /**
     * Writes authPwd on the user entity; the login record's password is changed by savePwd
     * instead.
     */
    public void setPwd(String authPwd) {
        if (makesureUserEntity()) {
            getUser().authPwd = authPwd;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "authPwd", authPwd, getUserId());
    }

    public void setReceiveLevel(int receiveLevel) {
        if (makesureUserEntity()) {
            getUser().receiveLevel = receiveLevel;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "receiveLevel", receiveLevel, getUserId());
    }

    public void setRecharge(int recharge) {
        if (makesureUserEntity()) {
            getUser().recharge = recharge;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "recharge", recharge, getUserId());
    }

    public void setRoomId(String roomId) {
        if (makesureUserEntity()) {
            getUser().roomId = roomId;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "roomId", roomId, getUserId());
    }

    public void setSVipLevel(int svipLevel) {
        if (makesureUserEntity()) {
            getUser().svipLevel = svipLevel;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "svipLevel", svipLevel, getUserId());
    }

    public void setScore(String score) {
        if (makesureUserEntity()) {
            getUser().score = score;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "score", score, getUserId());
    }

    public void setSex(String sex) {
        if (makesureUserEntity()) {
            getUser().sex = sex;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "sex", sex, getUserId());
    }

    /**
     * Memory only, so the label image set here is lost when the entity is reloaded from the cache.
     */
    public void setUserLabelImageUrl(String userLabelImageUrl) {
        if (makesureUserEntity()) {
            getUser().userLabelImageUrl = userLabelImageUrl;
        }
    }

    public void setVipInfo(VipInfo vipInfo) {
        if (makesureUserEntity()) {
            getUser().vipInfo = vipInfo;
        }

        InfoCacheUtil.infoCacheWriteLine(UserEntity.class, "vipInfo", vipInfo, getUserId());
    }

    //更新屏蔽列表
    public void updateShieldList(List<ShieldEntity> shieldEntityList) {
        // Serializes the whole list to JSON under the per-user key, replacing what was stored;
        // getShieldList reads it back.
        try {
            MMKVUtil.getInstance().encodePrimitive(mineShieldList + getUserId(), GsonManager.getDefaultGson().toJson(shieldEntityList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entity and its cache entry without changing userId, the signatures or the IM
     * login; a null entity is stored in memory and the resulting exception from the cache write is
     * caught.
     */
    public void updateUser(UserEntity userEntity) {
        this.userEntity = userEntity;

        try {
            InfoCacheUtil.infoCacheWrite(userEntity, userEntity.userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Agora uid is the short id, "" when there is none.
     */
    public String getAgoraUID() {
        String uid = getShortId();
        return uid == null ? "" : uid;
    }

    /**
     * A plain flag; this class only stores and returns it.
     */
    public Boolean getInReLogin() {
        return inReLogin;
    }

    /**
     * Never null; empty when no user is saved.
     */
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    //设置快速进房模式
    public void setFastMode(String fastMode) {
        // Stores the raw string; isFastMode treats "1" as on.
        MMKVUtil.getInstance().encodePrimitive("USER_FAST_MODE", fastMode);
    }

    //设置是否为gm
    public void setGm(String isGm) {
        // Stored under a key without the user id, read back by isGm where "1" means GM.
        MMKVUtil.getInstance().encodePrimitive("user_gm", isGm);
    }

    public void setInReLogin(Boolean relogin) {
        this.inReLogin = relogin;
    }

    //设置是否开启隐身进场
    public void setInvisibilityJoin(String invisibilityJoin) {
        // Same storage rule as fast mode: isInvisibilityJoin treats "1" as on.
        MMKVUtil.getInstance().encodePrimitive("USER_INVISIBILITY_JOIN", invisibilityJoin);
    }
}
