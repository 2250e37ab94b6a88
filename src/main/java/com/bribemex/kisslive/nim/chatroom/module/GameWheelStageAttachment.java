/*
 * Decodes a wheel-game stage update that carries the current list of players. parseData turns the
 * nested userList JSON text into RoomWheelUser objects. packData returns an empty object.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.RoomWheelUser;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameWheelStageAttachment extends CustomAttachment {

    @Nullable
    private ArrayList<RoomWheelUser> userList;

    @Nullable
    public final ArrayList<RoomWheelUser> getUserList() {
        return userList;
    }

    public final void setUserList(@Nullable ArrayList<RoomWheelUser> userList) {
        this.userList = userList;
    }

    public GameWheelStageAttachment() {
        super(CustomAttachmentType.gameWheelStage);
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // A failure while parsing is caught, and only its message is logged through
        // TopLevelKt.log. userList then keeps whatever value it had before the call.
        try {
            // TypeToken keeps the ArrayList<RoomWheelUser> element type, so Gson builds
            // RoomWheelUser objects rather than generic maps.
            this.userList = (ArrayList<RoomWheelUser>) GsonManager.parseJson2List(data != null ? data.getString("userList") : null, new TypeToken<ArrayList<RoomWheelUser>>() {
            }.getType());
        } catch (Exception e) {
            TopLevelKt.log(e.getMessage());
        }
    }
}
