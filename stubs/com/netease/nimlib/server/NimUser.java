// Stand-in for the NetEase NIM SDK: the profile the in-memory server keeps for an account.
package com.netease.nimlib.server;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class NimUser implements NimUserInfo {
    private final String account;
    String name;
    String avatar;
    Map<String, Object> extension = new HashMap<>();

    NimUser(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    /**
     * These profile fields are fixed in this stub (null, gender UNKNOWN), unlike the SDK, which
     * returns the values stored on the profile.
     */
    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return GenderEnum.UNKNOWN;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getBirthday() {
        return null;
    }

    @Override
    public String getMobile() {
        return null;
    }

    @Override
    public String getExtension() {
        return new JSONObject(extension).toString();
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        return new HashMap<>(extension);
    }
}
