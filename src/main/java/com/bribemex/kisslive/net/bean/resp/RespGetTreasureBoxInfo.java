/*
 * The box configuration arrives as one String, which the caller has to parse.
 */
package com.bribemex.kisslive.net.bean.resp;

/**
 * 获取宝箱配置
 * */
public class RespGetTreasureBoxInfo {
	public String treasureBoxInfo;
}
