/*
 * Groups dress-up items by category, each category a list of DressEntity, together with banner
 * entries, page names and a default index.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.DressEntity;

import java.util.List;

/**
 * Every field is public and is left null when the response omits it; defaultIndex then stays 0.
 */
public class RespDressUp {

	/**
	 * 个人主页
	 */
	public List<DressEntity> profileBgList;

	/**
	 * 头像挂饰
	 */
	public List<DressEntity> headList;

	/**
	 * 房间背景
	 */
	public List<DressEntity> roomBgList;

	/**
	 * 进场特效
	 */
	public List<DressEntity> popList;

	/**
	 * 关系绑定
	 */
	public List<DressEntity> relationList;

	/**
	 * 道具
	 */
	public List<DressEntity> propsList;

	/**
	 * 马
	 */
	public List<DressEntity> horseList;

	/**
	 * 默认的下角标 0为prank 1为friend
	 */
	public int defaultIndex;

	/**
	 * 广告位
	 */
	public List<BannerEntity> dressBannerList;

	/**
	 * 分类数组
	 */
	public List<String> pageList;
}
