/*
 * Carries a page of dynamic posts, banners and a title map. Each nullable field is reached through
 * a getter and setter that pass the reference straight through.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.DynamicEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class RespDynamicList {

	/**
	 * Null when the response has no dynamicList field, which is a different state from an empty
	 * list.
	 */
	@Nullable
	private ArrayList<DynamicEntity> dynamicList;

	@Nullable
	private ArrayList<BannerEntity> bannerList;

	/**
	 * HashMap keeps no key order, so callers look titles up by key rather than relying on
	 * iteration order.
	 */
	@Nullable
	private HashMap<String, String> title;

	@Nullable
	public final ArrayList<BannerEntity> getBannerList() {
		return this.bannerList;
	}

	@Nullable
	public final ArrayList<DynamicEntity> getDynamicList() {
		return this.dynamicList;
	}

	@Nullable
	public final HashMap<String, String> getTitle() {
		return this.title;
	}

	public final void setBannerList(@Nullable ArrayList<BannerEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public final void setDynamicList(@Nullable ArrayList<DynamicEntity> dynamicList) {
		this.dynamicList = dynamicList;
	}

	public final void setTitle(@Nullable HashMap<String, String> title) {
		this.title = title;
	}
}
