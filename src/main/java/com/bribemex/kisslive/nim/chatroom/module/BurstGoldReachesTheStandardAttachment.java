/*
 * Holds a nickname and a gold gain that parseData reads from a JSONObject. packData returns an
 * empty object, so only parsing fills these fields.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BurstGoldReachesTheStandardAttachment extends CustomAttachment {

    @Nullable
    private String nickName;
    /**
     * Boxed, so an absent or null goldsGain key stays null instead of becoming zero.
     */
    @Nullable
    private Long goldsGain;

    @Override
    public void parseData(@Nullable JSONObject object) {
        this.nickName = object != null ? object.getString("nickName") : null;
        this.goldsGain = object != null ? object.getLong("goldsGain") : null;
    }

    @Nullable
    public final String getNickName() {
        return nickName;
    }

    @Nullable
    public final Long getGoldsGain() {
        return goldsGain;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public final void setGoldsGain(@Nullable Long goldsGain) {
        this.goldsGain = goldsGain;
    }

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    public BurstGoldReachesTheStandardAttachment() {
        super(CustomAttachmentType.burstGoldReachesTheStandard);
    }
}
