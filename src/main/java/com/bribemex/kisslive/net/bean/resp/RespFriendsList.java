/*
 * Holds a friend list with the total friend count and the invite cap; both counts default to 0.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespFriendsList {

	public List<UserEntity> friendList;

	/**
	 * 好友个数
	 */
	public int friendsNum;
	/**
	 * 发起熟人PK邀请上限
	 */
	public int inviteNumLimit;
}
