/*
 * Holds one public list of incoming friend request entries.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.FriendsRequestEntity;

import java.util.List;

public class RespFriendsRequests {

	public List<FriendsRequestEntity> applyList;
}
