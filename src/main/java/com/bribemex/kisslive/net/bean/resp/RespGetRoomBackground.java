/*
 * Lists room background entries; maxSize is a String, so callers parse it before any numeric use.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.RoomBackgroundEntity;

import java.util.List;

public class RespGetRoomBackground {

	public List<RoomBackgroundEntity> backgrounds;

	public String maxSize;
}
