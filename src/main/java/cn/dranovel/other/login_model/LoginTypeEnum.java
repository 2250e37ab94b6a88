/*
 * Enumerates the four login channels, each with a numeric code, a display description and a name
 * used for tracking. valueOfCode maps a stored code back to its constant, and the two predicates
 * split phone login from the three third-party channels.
 */
package cn.dranovel.other.login_model;

public enum LoginTypeEnum {
    /**
     * 手机号登录
     */
    PHONE(0, "手机号", "手机号"),

    /**
     * QQ登录
     */
    QQ(1, "QQ", "QQ"),

    /**
     * 新浪微博登录
     */
    SINA(2, "新浪微博", "微博"),

    /**
     * 微信登录
     */
    WECHAT(3, "微信", "微信");

    private int code;
    private String description;
    private final String trackName;

    LoginTypeEnum(int code, String description, String trackName) {
        this.code = code;
        this.description = description;
        this.trackName = trackName;
    }

    /**
     * Scans values() in order; an unmatched code such as 7 returns null rather than throwing, so
     * callers must check for null.
     */
    public static LoginTypeEnum valueOfCode(int code) {
        for (LoginTypeEnum e : LoginTypeEnum.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
    public String getDescription() {
        return description;
    }
    public String getTrackName() {
        return trackName;
    }
    public boolean isPhoneLogin() {
        return this == PHONE;
    }
    public boolean isThirdPartiesLogin() {
        return this == QQ || this == SINA || this == WECHAT;
    }
}
