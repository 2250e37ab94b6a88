/*
 * Wraps the search tag entries in one public content list.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.SearchEntity;

import java.util.List;

public class RespHomeSearch {
	//用来进行搜索的时候的小标签
	public List<SearchEntity> content;

}
