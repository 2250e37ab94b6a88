/*
 * Lists the friend page tab names and which tab opens by default.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespFriendPageConfig {

	public List<String> pageConfig;

	/**
	 * 默认的下角标 0为prank 1为friend
	 */
	public int defaultIndex;

}
