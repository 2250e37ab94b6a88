/*
 * Wraps a response whose content field lists domino rooms, or is null if that field is absent.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;

public class RespDominoRoomList {
	public ArrayList<RespDominoRoom> content;
}
