/*
 * Process-wide wrapper around one private SharedPreferences file, with typed getters and setters;
 * the constants are key names for callers to pass in. getInstance builds the single instance with
 * double-checked locking, and the file itself is opened lazily on first access through getmPrefs,
 * which every accessor goes through. Setters use apply, so new values can be read back at once
 * while the disk write happens in the background.
 */
package com.bribemex.kisslive.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUserEngine {
    /**
     * Name of the preferences file; changing it leaves values saved under the old name
     * unreachable.
     */
    private static final String PREFERENCE_NAME = "user";
    public static final String CHANGE_SERVER = "CHANGE_SERVER";
    public static final String IS_FIRST = "IS_FIRST";
    public static final String RECOMMEND_IS_FIRST = "RECOMMEND_IS_FIRST";
    public static final String PLAY_QUEUE_MODE = "playQueueMode";
    public static final String POSITION_PERMISSION_REQUESTED = "positionPermissionRequested";
    public static final String HTTP_CONFIG = "httpConfig";
    public static final String HTTP_DOMAIN = "httpDomain";
    public static final String HTTP_DOMAIN_ARRAY = "httpDomainArray";
    public static final String ALWAYS_ALLOWED_USED_NET = "always_allowed_used_net";
    public static final String ALWAYS_ALLOWED_USED_WIFI = "always_allowed_used_wifi";

    public static final String ACTIVE_INTO = "ACTIVE_INTO";

    public static final String LAST_CHATROOM_TYPE = "LAST_CHATROOM_TYPE";

    public static final String CHATROOM_GIFT_SCREEN_SHOT = "chatroom_gift_screen_shot";

    public static final String LAST_APP_VERSION = "app_version";

    public static final String HAVE_SEND_NORMAL_DANMUKU = "HAVE_SEND_NORMAL_DANMUKU";

    public static final String HAVE_SEND_ADVANCE_DANMUKU = "HAVE_SEND_ADVANCE_DANMUKU";

    public static final String LOGIN_ID = "login_id";

    public static final String LOGIN_ACCOUNT = "login_account";

    public static final String LOGIN_PASSWORD = "login_password";

    public static final String LOGIN_TYPE = "login_type";

    public static final String LOGIN_USER_ID = "login_user_id";


    /**
     * 选择的城市
     */
    public static final String SELECT_CITY = "SELECT_CITY";

    /**
     * 纬度
     */
    public static final String LOCATION_LAT = "LOCATION_LAT";
    /**
     * 经度
     */
    public static final String LOCATION_LON = "LOCATION_LON";
    /**
     * 定位城市
     */
    public static final String LOCATION_CITY = "LOCATION_CITY";

    public static final String LOGIN_UNINO = "login_unino";

    /**
     * volatile is what makes the double-checked locking in getInstance correct, so no thread sees
     * a partly constructed instance.
     */
    private static volatile SpUserEngine m_stInstance;
    private Context mContext;
    private SharedPreferences mPrefs;

    private SpUserEngine(Context ctx) {
        // Holds only the application context, so the singleton does not keep an Activity alive.
        this.mContext = ctx.getApplicationContext();
    }

    /**
     * 方法描述：单例
     *
     * @param ctx
     *         Context
     * @return SpUserEngine SpUserEngine
     */
    public static SpUserEngine getInstance(Context ctx) {
        // Once the instance exists, the ctx passed on later calls is ignored.
        if (m_stInstance == null) {
            synchronized (SpUserEngine.class) {
                if (m_stInstance == null) {
                    m_stInstance = new SpUserEngine(ctx.getApplicationContext());
                }
            }
        }

        return m_stInstance;
    }

    /**
     * 方法描述：获取SharedPreferences，首次调用时创建
     * @return SharedPreferences SharedPreferences
     */
    public SharedPreferences getmPrefs() {
        // Lazy and unsynchronized, so two threads making the first call may both reach
        // getSharedPreferences.
        if (null == mPrefs) {
            mPrefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public void setBooleanPreference(String strKey, boolean strValue) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putBoolean(strKey, strValue);
        // apply updates the in-memory values at once and writes to disk asynchronously, with no
        // success or failure result.
        editor.apply();
    }

    public void setIntPreference(String strKey, int strValue) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putInt(strKey, strValue);
        editor.apply();
    }

    public void setLongPreference(String strKey, long strValue) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putLong(strKey, strValue);
        editor.apply();
    }

    public void setStringPreference(String strKey, String strValue) {
        SharedPreferences.Editor editor = getmPrefs().edit();
        editor.putString(strKey, strValue);
        editor.apply();
    }

    public boolean getBooleanPreference(String strKey, boolean defValue) {
        // defValue is returned when the key is absent; a key stored with another type makes the
        // typed getter throw ClassCastException.
        return getmPrefs().getBoolean(strKey, defValue);
    }

    public int getIntPreference(String strKey, int defValue) {
        return getmPrefs().getInt(strKey, defValue);
    }

    public long getLongPreference(String strKey, long defValue) {
        return getmPrefs().getLong(strKey, defValue);
    }

    public String getStringPreference(String strKey, String defValue) {
        return getmPrefs().getString(strKey, defValue);
    }
}
