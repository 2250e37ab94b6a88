/*
 * Pairs a list of recommended rooms with a list of users, either of which may be null.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespRoomCloseRecommend {

    public List<ChatRoomEntity> roomList;
    public List<UserEntity> userList;
}
