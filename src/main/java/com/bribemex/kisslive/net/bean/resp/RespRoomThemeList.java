/*
 * Wraps one ArrayList of room theme entries, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity;

import java.util.ArrayList;

public class RespRoomThemeList {

    public ArrayList<RoomThemeEntity> topicList;
}
