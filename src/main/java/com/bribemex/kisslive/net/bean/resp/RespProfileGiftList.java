/*
 * Holds a profile gift list plus a hide flag, defaulting to null and false.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.GiftsWallEntity;

import java.util.List;

public class RespProfileGiftList {

    public List<GiftsWallEntity> giftList;

    public boolean isHideGiftWall;
}
