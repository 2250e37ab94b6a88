/*
 * Holds a topic version string and two ArrayLists, one of room themes and one of room skins.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RoomSkinEntity;
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity;

import java.util.ArrayList;

public class RespRoomThemeAndSkin {

    public String chatRoomTopicVersion;

    public ArrayList<RoomThemeEntity> topicList;

    public ArrayList<RoomSkinEntity> topicSkinList;
}
