package com.bribemex.kisslive.net.bean.resp;

/**
 * onSeatNum counts taken seats out of seatsNum; e.g. 3 of 4 leaves one free.
 */
public class RespDominoRoom {

	/** 当前游戏人数 */
	public int onSeatNum;
	/** 总计游戏人数 */
	public int seatsNum;
	/** 桌子状态 */
	public String tableStatus;
	/** 游戏类型 */
	public String gameType;
	/** 桌子id */
	public String tableId;
}
