/*
 * Reads a ranked user list from an attachment built with the literal type code 240. parseData
 * parses the rank value through RoomLudoFinishRankTypeToken into UserEntity objects, and callers
 * read them through getRank. packData sends nothing.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.UserEntity;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomLudoFinishAttachment extends CustomAttachment {
    @Nullable
    private List<? extends UserEntity> rank;

    @Nullable
    public final List<UserEntity> getRank() {
        // An unchecked cast from the wildcard list type. Reading elements as UserEntity still
        // holds, because every element is a UserEntity or a subtype.
        return (List<UserEntity>) rank;
    }

    public final void setRank(@Nullable List<? extends UserEntity> list) {
        rank = list;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // The rank value is read as a string and parsed as an ArrayList<UserEntity>. A null
        // payload passes null to the parser.
        rank = (List) GsonManager.parseJson2List(object != null ? object.getString("rank") : null, new RoomLudoFinishRankTypeToken().getType());
    }

    @NotNull
    @Override
    public JSONObject packData() {
        return new JSONObject();
    }

    public RoomLudoFinishAttachment() {
        super(240);
    }
}
