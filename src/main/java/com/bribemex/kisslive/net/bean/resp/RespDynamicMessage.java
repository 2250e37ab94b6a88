/*
 * Holds one public list of dynamic message entries from a response.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DynamicMessageEntity;

import java.util.List;

public class RespDynamicMessage {
	public List<DynamicMessageEntity> msgList;

}
