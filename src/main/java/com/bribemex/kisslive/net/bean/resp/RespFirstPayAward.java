/*
 * Describes a first-purchase offer: display info with its reward items, plus currency, amount and
 * a store product id.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.ArrayList;

public class RespFirstPayAward {

	public RechargeInfoEntity rechargeInfo;
	public String currencyType;
	/**
	 * This is a boxed Double, so it is null when the amount is omitted, and unboxing it without a
	 * check throws NullPointerException.
	 */
	public Double rechargeMoney;
	public String googleRechargeId;

	/**
	 * This type and its reward items are Serializable, so they can pass through Java serialization
	 * even though the outer class is not.
	 */
	public static class RechargeInfoEntity implements Serializable {

		public String image;
		public String title;
		public String describe;
		public ArrayList<RewardInfoEntity> rewardInfo;

		public static class RewardInfoEntity implements Serializable {
			public String giftImg;
			public String giftDescribe;
		}
	}

	/**
	 * A separate shape with its own RewardInfoEntity. The two nested reward types share field
	 * names but are distinct types, so one cannot be assigned to the other.
	 */
	public static class RechargeInfoEntity2 implements Serializable {
		public String offResult;
		public int remain;
		public String title;
		public String btnStr;
		public String describe;
		public ArrayList<RewardInfoEntity> rewardInfo;

		public static class RewardInfoEntity implements Serializable {
			public String giftDescribe;
			public String giftImg;
		}
	}
}
