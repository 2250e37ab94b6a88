/*
 * Saves the IM account and token in the private "IMLogin" SharedPreferences file and rebuilds a
 * LoginInfo from them. Every call goes through IMCache.getContext(), so IMCache.setContext must
 * have run first.
 */
package com.bribemex.kisslive.nim.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class IMLoginInfo {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public IMLoginInfo() {
    }

    public static LoginInfo getLastLoginInfo() {
        String account = getUserAccount();
        String token = getUserToken();
        // Returns null unless both the account and the token are stored and non-empty.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) ? new LoginInfo(account, token) : null;
    }

    public static String getUserAccount() {
        // The literal keys match KEY_USER_ACCOUNT and KEY_USER_TOKEN.
        return getString("account");
    }

    public static String getUserToken() {
        return getString("token");
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, while later reads in this process already see the
        // new value.
        editor.apply();
    }

    public static void saveUserAccount(String value) {
        saveString("account", value);
    }

    public static void saveUserToken(String token) {
        saveString("token", token);
    }

    /**
     * Removes every key in the "IMLogin" file, both account and token.
     */
    public static void clear() {
        getSharedPreferences().edit().clear().apply();
    }

    private static SharedPreferences getSharedPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        return IMCache.getContext().getSharedPreferences("IMLogin", 0);
    }

    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }
}
