/*
 * Decodes a notice that another player wants to join the wheel game. parseData maps the nested
 * user JSON text to a RoomWheelUser, and the getter and setter expose it. packData returns an
 * empty object, so nothing is sent outward.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.RoomWheelUser;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameWheelMorePlayerWantJoinAttachment extends CustomAttachment {

    @Nullable
    private RoomWheelUser user;

    public GameWheelMorePlayerWantJoinAttachment() {
        super(CustomAttachmentType.gameWheelMorePlayerWantJoin);
    }

    @Nullable
    public final RoomWheelUser getUser() {
        return user;
    }

    public final void setUser(@Nullable RoomWheelUser user) {
        this.user = user;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // The "user" value is JSON text that Gson turns into a RoomWheelUser. If data is null,
        // null is passed through to parseJson2Bean.
        this.user = GsonManager.parseJson2Bean(data != null ? data.getString("user") : null, RoomWheelUser.class);
    }
}
