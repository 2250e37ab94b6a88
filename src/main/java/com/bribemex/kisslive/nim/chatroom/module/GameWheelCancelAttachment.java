/*
 * Decodes a wheel-game cancellation that lists affected user ids and the ticket price. Data flows
 * in only: parseData fills the fields, packData sends an empty object, and the setters let other
 * code assign values directly.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GameWheelCancelAttachment extends CustomAttachment {

    @Nullable
    private ArrayList<String> userIds;
    private int ticketsPrice;

    public GameWheelCancelAttachment() {
        super(CustomAttachmentType.gameWheelCancel);
    }

    @Nullable
    public final ArrayList<String> getUserIds() {
        return userIds;
    }

    public final void setUserIds(@Nullable ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public final int getTicketsPrice() {
        return ticketsPrice;
    }

    public final void setTicketsPrice(int ticketsPrice) {
        this.ticketsPrice = ticketsPrice;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        // Neither userIds nor ticketsPrice is written here.
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject data) {
        // userIds arrives as JSON array text and Gson converts it to an ArrayList. When data is
        // null, null is passed straight to parseJson2List.
        this.userIds = (ArrayList<String>) GsonManager.parseJson2List(data != null ? data.getString("userIds") : null, new TypeToken<ArrayList<String>>() {
        }.getType());
        // getIntValue yields 0 for a missing key, and a null data object also gives 0.
        this.ticketsPrice = data != null ? data.getIntValue("ticketsPrice") : 0;
    }

}
