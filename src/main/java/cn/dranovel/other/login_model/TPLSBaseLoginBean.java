/*
 * Abstract contract for a login result: subclasses report their LoginTypeEnum and expose the
 * access token, expiry, openId, authCode and refresh token.
 */
package cn.dranovel.other.login_model;

public abstract class TPLSBaseLoginBean {
    public abstract LoginTypeEnum getSdkTypeEnum();
    public abstract String getExpiresIn();
    public abstract long getExpiresTime();
    public abstract String getAccessToken();

    /**
     * 获取 openId
     */
    public abstract String getOpenId();

    /**
     * 获取 authCode
     */
    public abstract String getAuthCode();

    /**
     * 获取 refreshToken(刷新 AccessToken)
     */
    public abstract String getRefreshToken();
}
