package com.bribemex.kisslive.util;

import android.content.Context;

import com.bribemex.kisslive.app.AppApplication;

import java.io.File;

import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * App-wide constants and the small enums whose values the screens compare and send to the server.
 */
public class Constants {

    public static final String TIKTOK_CLIENT_KEY_DEBUG = "tiktok_client_key_debug";
    public static final String TIKTOK_CLIENT_KEY_RELEASE = "tiktok_client_key_release";
    public static final String TIKTOK_SCOPE = "user.info.basic";
    public static final String TIKTOK_REDIRECT_URI = "https://kisslive.example/tiktok/auth";
    /** MMKV key of the PKCE code verifier kept between the TikTok request and its redirect. */
    public static final String TIKTOK_CODE_VERIFIER_KEY = "tiktok_code_verifier";

    /** Game to offer once the room that was entered for it has opened. */
    public static String gameId = "";
    /** Set when a room is entered from the game tab, so the room opens its game dialog. */
    public static boolean roomNeedShowGameDialog = false;

    private static final String TOO_LARGE_TAG = "TransactionTooLarge";

    /** Traces saved-state sizes of the room screen. */
    public static void tooLargeExceptionLog(String msg) {
        DebugLog.e(TOO_LARGE_TAG, msg);
    }

    private static File logDir() {
        Context context = AppApplication.mContext;
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** File the voice engine writes its log to. */
    public static String getAgoraLogFilePath() {
        return new File(logDir(), "agora-rtc.log").getAbsolutePath();
    }

    /** Folder the TRTC engine writes its logs to. */
    public static String getTRTCLogFilePath() {
        return new File(logDir(), "trtc_log").getAbsolutePath();
    }

    public enum LoginType {
        Phone(1), Email(2), Google(3), FaceBook(4), Line(5), Twitter(6), TikTok(7);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum EmailLoginType {
        Pwd(1), SMS(2);

        private final int value;

        EmailLoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a verification code is asked for. */
    public enum EmailSMSType {
        Login(1), Bind(2), ChangBind(3), ForgetPwd(4), VerifyBind(5);

        private final int value;

        EmailSMSType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ForgetPwdType {
        Phone(1), Email(2);

        private final int value;

        ForgetPwdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Which flow the password screen belongs to. */
    public enum SetPwdType {
        PhoneRegister("phone_register"), PhoneForget("phone_forget"), EmailForget("email_forget"),
        EmailSMSLogin("email_sms_login");

        private final String value;

        SetPwdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum EmailDomain {
        Gmail("@gmail.com"), Hotmail("@hotmail.com"), Yahoo("@yahoo.com");

        private final String value;

        EmailDomain(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Moment types as the server sends them, also the list's item view types. */
    public enum DynamicType {
        TEXT(1), IMAGE(2), VIDEO(3), WARM_UP(4), ACTIVE(5),
        BANNER(100), COMMENT_DETAIL(101), COMMENT(102), SORT(103);

        private final int value;

        DynamicType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WorldWarmUpType {
        BANNER(1), TWO_LINE(2);

        private final int value;

        WorldWarmUpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Keys of the share targets. */
    public enum ShareType {
        FaceBook("facebook"), Twitter("twitter"), Line("line"), Ins("instagram"), Whats("whatsapp"),
        Friends("friends"), IsSudInStation("isSudInStation"), Copy("copy"), Sms("sms"),
        dynamic("dynamic"), image("image"), active("active");

        private final String value;

        ShareType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum IMMessageTypeEnum {
        IMAGE(1), VIDEO(2);

        private final int code;

        IMMessageTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum IMSessionTypeEnum {
        P2P(1), CHATROOM(2);

        private final int code;

        IMSessionTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Business folder a file is uploaded under. */
    public enum CloudStorageBusinessTypeEnum {
        IM("im");

        private final String code;

        CloudStorageBusinessTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum UploadType {
        OSS(0), HWOBS(1);

        private final int value;

        UploadType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BuyPropStatusEnum {
        NONE, BUYING, BUY_SUCCESS
    }

    public enum CountDownViewCStyle {
        guide, lottery
    }

    /** Where a lottery or recharge guide was opened from. */
    public enum LotteryDialogBehavior {
        home("home"), room("room"), web("web");

        private final String value;

        LotteryDialogBehavior(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum GuidePopupEntranceSchedule {
        one("1"), two("2");

        private final String value;

        GuidePopupEntranceSchedule(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum NetDetectionTask {
        UME_SERVER, NIM_SERVER, AGORA_SERVER, AGORA_SERVER1, AGORA_SERVER2, SUMIT_RESULT
    }

    public enum NetDetectionResult {
        Good, Generally, Bad
    }

    /** What to resume once a dropped login has been restored. */
    public enum ReLoginTask {
        enterAgora
    }

    /** Animation modes of the online-user avatars, as the room config gives them. */
    public enum SeatViewAnim {
        Right45(1), Left45(2), ScaleX(3), ScaleY(4), Scale(5), Alpha(6);

        private final int value;

        SeatViewAnim(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Result flags of the PK calls. */
    public enum PkStatusFlag {
        roomNotExist(1), rivalSwitchClose(2), roomIsInPk(3), inviteFailed(4), inviteExpired(5),
        inviteInPk(6), inviteError(7), userIsInPk(8);

        private final int value;

        PkStatusFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PKTypeEnum {
        P2PPK(1), R2RPK(2);

        private final int code;

        PKTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** null for a code that names no PK type (0: no PK). */
        public static PKTypeEnum valueOfCode(int code) {
            for (PKTypeEnum type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum GoldDetailType {
        RECHARGE(1), GIFT(2), GAME(3), OTHERS(4);

        private final int value;

        GoldDetailType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How a dress-up item is given: 1 avatar frame/bubble/mount, 2 room background, 3 prop. */
    public enum PresentGoodsType {
        Type1(1), Type2(2), Type3(3);

        private final int value;

        PresentGoodsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TaskGroup {
        TASK_TYPE_DAILY("1"), TASK_TYPE_GROWTH("2"), TASK_TYPE_LUCKY("3");

        private final String value;

        TaskGroup(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
