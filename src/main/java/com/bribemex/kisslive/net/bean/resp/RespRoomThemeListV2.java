/*
 * Holds theme VIP figures as a long remaining time and two ints, plus mine and recommend lists of
 * V2 theme entries.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2;

import java.util.ArrayList;

public class RespRoomThemeListV2 {

    public long topicVipRemainingTime;

    public int topicVipConfigDay;

    public int topicVipConfigGold;

    public ArrayList<RoomThemeEntityV2> mineList;

    public ArrayList<RoomThemeEntityV2> recommendList;

}
