// Stand-in for the Tencent IM SDK: a user's profile (nickname, avatar and custom fields).
package com.tencent.imsdk.v2;

import java.util.HashMap;

/**
 * Unlike the SDK class, only ID, nickname, avatar and custom fields exist here; gender, signature,
 * birthday and the like are absent.
 */
public class V2TIMUserFullInfo {
    String userID;
    private String nickName;
    private String faceUrl;
    private HashMap<String, byte[]> customInfo;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo copy = new V2TIMUserFullInfo();
        copy.userID = userID;
        copy.nickName = nickName;
        copy.faceUrl = faceUrl;
        copy.customInfo = customInfo == null ? null : new HashMap<>(customInfo);
        return copy;
    }
}
