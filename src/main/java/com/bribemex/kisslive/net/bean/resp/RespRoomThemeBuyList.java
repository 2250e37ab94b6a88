/*
 * Wraps one ArrayList of theme price entries, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RoomThemeBuyEntity;

import java.util.ArrayList;

public class RespRoomThemeBuyList {

    public ArrayList<RoomThemeBuyEntity> topicPriceList;
}
