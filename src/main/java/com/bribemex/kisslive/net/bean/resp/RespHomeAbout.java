/*
 * Groups the caller's own room, a string guide map, room tags and a default tab index that is 0
 * when omitted.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.MyRoomEntity;
import com.bribemex.kisslive.model.RoomTagEntity;

import java.util.List;
import java.util.Map;

public class RespHomeAbout {

	public MyRoomEntity myRoom;

	public Map<String, String> guide;

	public int defaultIndex;

	public List<RoomTagEntity> roomTagList;
}
