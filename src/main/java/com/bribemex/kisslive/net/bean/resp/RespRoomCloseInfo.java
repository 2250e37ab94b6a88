/*
 * Holds a room list plus four long totals: score, kCoins, viewers and newFan.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ChatRoomEntity;

import java.util.List;

public class RespRoomCloseInfo {

    public List<ChatRoomEntity> chatRoomList;

    public long score;
    public long kCoins;
    public long viewers;
    public long newFan;
}
