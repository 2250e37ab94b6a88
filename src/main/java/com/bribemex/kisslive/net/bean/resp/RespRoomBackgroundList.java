/*
 * Holds the selected image id, two background lists, and custom-background state: an open flag, a
 * long remaining time and a cost string.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.RoomBackgroundEntity;

import java.util.List;

public class RespRoomBackgroundList {

    public String imgId;

    public List<RoomBackgroundEntity> imgList;

    public List<DressEntity> roomBgList;

    public String customBackGroundOpen;

    public long customBackGroundRemainingTime;

    public String customBackGroundOpenCost;
}
