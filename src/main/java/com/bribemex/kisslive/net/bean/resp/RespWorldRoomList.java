/*
 * Holds two separate ChatRoomEntity lists, recommendRoomList and roomList, both public and null
 * unless set.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ChatRoomEntity;

import java.util.List;

public class RespWorldRoomList {

    public List<ChatRoomEntity> recommendRoomList;
    public List<ChatRoomEntity> roomList;
}
