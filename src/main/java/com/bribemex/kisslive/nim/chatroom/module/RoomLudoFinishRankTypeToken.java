/*
 * Holds the ArrayList<UserEntity> type so Gson can build typed elements for
 * RoomLudoFinishAttachment's rank list.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.bribemex.kisslive.model.UserEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RoomLudoFinishRankTypeToken extends TypeToken<ArrayList<UserEntity>> {
    RoomLudoFinishRankTypeToken() {
    }
}
