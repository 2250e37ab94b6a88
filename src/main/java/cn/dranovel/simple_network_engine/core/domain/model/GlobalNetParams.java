/*
 * Reads the common fields a response carries out of a JSONObject and keeps them for the caller:
 * login and phone-binding status, a log id, server time, a message and a few flags.
 * setGlobalNetParams fills all eight parsed fields in one pass, using org.json opt defaults for
 * absent keys. Because of this it can be called again to overwrite earlier values. The static
 * printGlobalNetParams only logs the keys listed in ParamsKeyEnum and does nothing while debug
 * logging is off.
 */
package cn.dranovel.simple_network_engine.core.domain.model;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 网络公参的实体
 */
public class GlobalNetParams implements Serializable {
    /**
     * 用于打印调试
     */
    private String netResponseString;

    /**
     * 服务器返回的用户登录状态
     */
    private boolean isLogin;

    /**
     * 服务器返回的错误消息
     */
    private String msg;

    /**
     * 流水号
     */
    private String logid;

    /**
     * 服务器返回的服务器标准时间
     */
    private long standard_time;

    /**
     * 是否绑定手机号
     */
    private boolean isBindPhone;

    /**
     * 标志 1 表示开通，0 表示未开通
     */
    private boolean perm;

    /**
     * 版本号
     */
    private int app_version;

    /**
     * 埋点信息
     */
    private String topic;

    /**
     * 公参的key
     */
    private static enum ParamsKeyEnum {
        /**
         * Each constant's name() is the JSON key that is looked up, so renaming one changes which
         * key is read. code and resultData are only printed, never stored.
         */
        code,

        msg,
        logid,
        standard_time,

        isLogin,
        isBindPhone,
        perm,
        app_version,
        topic,

        resultData;
    }

    public static void printGlobalNetParams(String tag, String reqPath, JSONObject jsonParams) {
        if(!DebugLog.logIsOpen) {
            return;
        }
        // The instanceof test also rejects a null object. Keys are appended in enum order as "name
        // = value, ", for example "msg = ok, logid = 7, ".
        if(!TextUtils.isEmpty(tag) && jsonParams instanceof JSONObject) {
            StringBuilder stringBuilder = new StringBuilder();
            for(ParamsKeyEnum pke : ParamsKeyEnum.values()) {
                if(jsonParams.has(pke.name())) {
                    stringBuilder.append(pke.name() + " = " + jsonParams.optString(pke.name()) + ", ");
                }
            }
            DebugLog.e(tag, "本次接口(path = " + reqPath + ")返回的网络公参 -> " + stringBuilder.toString());
        }
    }

    /**
     * 用于打印调试
     */
    public String getNetResponseStringForDebug() {
        if (TextUtils.isEmpty(netResponseString)) {
            // The raw response is saved only while logging is open, so otherwise this returns
            // "{}".
            netResponseString = "{}";
        }
        return netResponseString;
    }

    public void setGlobalNetParams(JSONObject jsonParams) {
        if (jsonParams == null) {
            // Null is refused outright, with an exception, instead of keeping the previous values.
            throw new RuntimeException("入参 jsonParams 都不能为空.");
        }
        if(DebugLog.logIsOpen) {
            this.netResponseString = jsonParams.toString();
        }
        // The opt getters do not throw on a missing key. They return false, 0 or an empty string,
        // so absent keys also reset earlier values.
        isLogin = jsonParams.optBoolean(ParamsKeyEnum.isLogin.name());
        logid = jsonParams.optString(ParamsKeyEnum.logid.name());
        standard_time = jsonParams.optLong(ParamsKeyEnum.standard_time.name());

        isBindPhone = jsonParams.optBoolean(ParamsKeyEnum.isBindPhone.name());
        perm = jsonParams.optBoolean(ParamsKeyEnum.perm.name());
        app_version = jsonParams.optInt(ParamsKeyEnum.app_version.name());
        topic = jsonParams.optString(ParamsKeyEnum.topic.name());
        msg = jsonParams.optString(ParamsKeyEnum.msg.name());
    }

    /**
     * 获取logId
     */
    public String getLogId() {
        return logid;
    }
    
    /**
     * 获得错误消息
     */
    public String getMsg() {
        // Before setGlobalNetParams runs the field is null, and this returns "" instead.
        return msg == null ? "" : msg;
    }

    public long getStandardTime() {
        return standard_time;
    }

    /**
     * 是否绑定手机号
     */
    public boolean isBindPhone() {
        return isBindPhone;
    }

    /**
     * 用于获取当前服务端的用户登录状态
     *
     * @return 返回后台接口中的 服务器端 的用户登录状态
     * true:已经登录
     * false:没有登录
     */
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public String toString() {
        return "GlobalNetParams{" +
                "isLogin=" + isLogin +
                ", logid='" + logid + '\'' +
                ", standard_time=" + standard_time +
                ", isBindPhone=" + isBindPhone +
                ", perm=" + perm +
                ", app_version=" + app_version +
                ", topic='" + topic + '\'' +
                '}';
    }
}
