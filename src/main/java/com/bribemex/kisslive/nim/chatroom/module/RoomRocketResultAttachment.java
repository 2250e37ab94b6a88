/*
 * Decodes a rocket-result chatroom attachment: parseData reads the winningUserInfoList entry,
 * which the payload carries as a JSON string, into a list of WinningUserInfo through GsonManager,
 * and the getter exposes that list. packData sends an empty object, so this type only carries data
 * inbound.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomRocketResultAttachment extends CustomAttachment {

    @Nullable
    private List<WinningUserInfo> winningUserInfoList;

    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public void parseData(@Nullable JSONObject data) {
        try {
            if (data != null && true == data.containsKey("winningUserInfoList")) {
                // The entry is read as text and then parsed again with Gson, so a malformed list
                // throws into the catch below, and the previous list stays in place; a payload
                // without the key also leaves it unchanged.
                winningUserInfoList = (ArrayList) GsonManager.parseJson2List(data.getString("winningUserInfoList"), new TypeToken<ArrayList<WinningUserInfo>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public final List<WinningUserInfo> getWinningUserInfoList() {
        return this.winningUserInfoList;
    }

    public final void setWinningUserInfoList(@Nullable List<WinningUserInfo> winningUserInfoList) {
        this.winningUserInfoList = winningUserInfoList;
    }

    public RoomRocketResultAttachment() {
        super(CustomAttachmentType.rocketAnimResult);
    }
}
