/*
 * Carries a ranked user list with display fields; showButton and ranking are Strings, and rushNum
 * defaults to 0.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.UserEntity;

import java.util.List;

public class RespGiftRanking {

	public List<UserEntity> userInfo;

	public String showButton;

	public String webUrl;

	public String ranking;

	public String imgUrl;

	public int rushNum;
}
