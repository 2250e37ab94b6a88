/*
 * Keeps an in-memory table of chat users keyed by account, and stamps outgoing NIM messages with
 * sender and type details in their remote extension map. addOrUpdateUsers and addCurrentUser
 * create entries, updateUser changes member, grade and frame fields on existing entries only, and
 * the getters read them back with empty-string defaults. All of them share one unsynchronized
 * HashMap that clear empties. Entries therefore need adding before updateUser has any effect on
 * that account.
 */
package com.bribemex.kisslive.nim.cache;

import android.text.TextUtils;

import com.bribemex.kisslive.engine.nim.entity.IMUserInfo;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.model.MsgType;
import cn.dranovel.simple_network_engine.other.DebugLog;
import com.bribemex.kisslive.util.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NimUserInfoCache {

	public static final String SENDER_NICK = "nickName";

	public static final String SENDER_HEAD = "headImg";	
	
	public static final String SENDER_GRADE = "grade";	// 直播等级

	public static final String SENDER_DRESS_ID = "dressId";	// 用户当前使用的头像框Id

	public static final String SENDER_HEADDRESSIMGURL = "headDressImgUrl";	// 用户当前使用的头像框

	public static final String SENDER_GENDER = "gender";	// 用户当前性别
	
	public static final String SENDER_TYPE = "msgType";	// 消息类型

	public static final String SENDER_ISUSERMEMBER = "isUserMember";// 是否是会员

	public static final String SENDER_ISEXPIRE = "isExpire";// 是否是会员过期

	/**
	 * Maps account id to its cached user; a second put for the same account replaces the earlier
	 * object.
	 */
	private HashMap<String, IMUserInfo> account2UserMap = new HashMap<>();

	private boolean isLoadedDB = false;

	/**
	 * The holder class is initialised on the first call, so the JVM creates the shared instance
	 * once and lazily.
	 */
	public static NimUserInfoCache getInstance() {
		return InstanceHolder.instance;
	}

	static class InstanceHolder {
		final static NimUserInfoCache instance = new NimUserInfoCache();
	}

	public NimUserInfoCache() {
	}

	public void buildCache() {
		getUserInfoFromDb();
	}

	public void clear() {
		clearUserCache();
	}

	// =========数据缓存主要结构===========================

	private void putMap(String account, IMUserInfo userInfo) {
		account2UserMap.put(account, userInfo);
	}


	public void addOrUpdateUsers(String account, String nickName, String headImg) {
		// Account, nickname and head image must all be non-empty, otherwise the call changes
		// nothing.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(headImg)) {
			IMUserInfo userInfo = account2UserMap.get(account);
			if (userInfo == null) {
				userInfo = new IMUserInfo();
				userInfo.setAccount(account);
				userInfo.setName(nickName);
				// The stored avatar is the URL that StringUtil.getImageUrl builds with the 300x300
				// suffix, while updateDB below receives the raw headImg.
				userInfo.setAvatar(StringUtil.getImageUrl(headImg, "_300x300_0_100"));
				putMap(account, userInfo);
				updateDB(account, nickName, headImg);
			} else if (!TextUtils.equals(userInfo.getName(), nickName) ||
					!TextUtils.equals(userInfo.getAvatar(), headImg)) {
				userInfo.setName(nickName);
				userInfo.setAvatar(StringUtil.getImageUrl(headImg, "_300x300_0_100"));
				updateDB(account, nickName, headImg);
			}
		}
	}

	private void clearUserCache() {
		account2UserMap.clear();
	}

	private IMUserInfo getImUserInfo(NimUserInfo userInfo) {
		return new IMUserInfo();
	}

	public IMUserInfo getUserInfoSync(String account) {
		NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
		return getImUserInfo(userInfo);
	}


	
	/**
	 * Merges into the message's existing remote extension rather than replacing it, so keys such
	 * as msgType from addTypeInfo survive in either order; only the nick and head keys are
	 * overwritten.
	 */
	public void addSenderInfo(final IMMessage message){
		if(!TextUtils.isEmpty(UserAccountProvider.instance().getUserId())) {
			// 本人
			Map<String, Object> senderNickAndHead = message.getRemoteExtension();
			if (senderNickAndHead == null) {
				senderNickAndHead = new HashMap<>();
			}
			senderNickAndHead.put(SENDER_NICK, UserAccountProvider.instance().getNickName());
			senderNickAndHead.put(SENDER_HEAD, UserAccountProvider.instance().getHeadImg());
			message.setRemoteExtension(senderNickAndHead);
		}else {
			// 游客
			Map<String, Object> senderNickAndHead = message.getRemoteExtension();
			if (senderNickAndHead == null) {
				senderNickAndHead = new HashMap<>();
			}
			senderNickAndHead.put("userType", "guest");
			senderNickAndHead.put(SENDER_NICK, "游客");
			senderNickAndHead.put(SENDER_HEAD, "share/icon_default_disable.png");
			message.setRemoteExtension(senderNickAndHead);
		}
	}

	/**
	 * Writes msgType.getValue() under SENDER_TYPE, falling back to MsgType.NORMAL when no type is
	 * given, and keeps any other extension keys.
	 */
	public void addTypeInfo(final IMMessage message, MsgType msgType) {
		Map<String, Object> content = message.getRemoteExtension();
		if (content == null) {
			content = new HashMap<>();
		}
		if (msgType == null) {
			msgType = MsgType.NORMAL;
		}
		content.put(SENDER_TYPE, msgType.getValue());
		message.setRemoteExtension(content);
	}
	
    public void getSenderInfo(final List<IMMessage> message){

    }
	
    public void getUserInfoFormNim(final List<String> accounts) {

    }

    // 同步方法
    public synchronized void getUserInfoFromDb() {
    }

	public void updateDB(String accouont, String nickName, String headImg) {
		if (TextUtils.isEmpty(accouont) || TextUtils.isEmpty(nickName)) {
			return;
		}

	}

	/**
	 * Accounts not already in the cache are ignored without any log. For a cached account, every
	 * field is overwritten with the given values, including null ones.
	 */
	public void updateUser(String account, String isUserMember, String isExpire, String grade, String dressId, String headDressImgUrl) {
		if (TextUtils.isEmpty(account)) {
			return;
		}
		IMUserInfo userInfo = account2UserMap.get(account);
		if (userInfo != null) {
			userInfo.setIsUserMember(isUserMember);
			userInfo.setIsExpire(isExpire);
			userInfo.setGrade(grade);
			userInfo.setDressId(dressId);
			userInfo.setHeadDressImgUrl(headDressImgUrl);
			updateDB(account, isUserMember, isExpire, grade, dressId,headDressImgUrl);
		}
	}

	public void updateDB(String accouont, String isUserMember, String isExpire, String grade, String dressId, String headDressImgUrl) {
		if (TextUtils.isEmpty(accouont)) {
			return;
		}

	}

	/**
	 * Looks the account up in FriendDataCache; a friend without an alias, or with an empty one,
	 * yields null.
	 */
	public String getAlias(String account) {
		Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
		if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
			return friend.getAlias();
		}
		return null;
	}

	/**
	 * Returns "" instead of null when the account is unknown or has no name, so callers can show
	 * the value directly.
	 */
	public String getUserName(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			return user.getName();
		}
		return "";
	}

	public String getUserDisplayName(String account) {
		return getUserName(account);
	}

	/**
	 * Like the other field getters below, this maps an unknown account or an empty field to "".
	 */
	public String getGrade(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getGrade())) {
			return user.getGrade();
		}
		return "";
	}

	public String getHeadDressUrl(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getHeadDressImgUrl())) {
			return user.getHeadDressImgUrl();
		}
		return "";
	}

	public String getIsUserMember(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getIsUserMember())) {
			return user.getIsUserMember();
		}
		return "";
	}

	public String getIsExpire(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getIsExpire())) {
			return user.getIsExpire();
		}
		return "";
	}

	public String getHeadDressId(String account) {
		IMUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getDressId())) {
			return user.getDressId();
		}
		return "";
	}
	
	/**
	 * account must not be null, since equals is called on it; the current IM account shows as "我".
	 */
	public String getUserDisplayNameEx(String account) {
		if (account.equals(IMCache.getAccount())) { // 如果是自己，显示“我“
			return "我";
		}
		return getUserDisplayName(account);
	}
	
	/**
	 * Same as getUserDisplayNameEx but shows "你" for the current IM account.
	 */
	public String getUserDisplayNameYou(String account) {
		if (account.equals(IMCache.getAccount())) { // 如果是自己，显示“你“
			return "你";
		}
		return getUserDisplayName(account);
	}

	public IMUserInfo getUserInfo(String account) {
		// A null or empty account logs an error and returns null. A valid account that is not
		// cached also returns null, but without logging.
		if (!TextUtils.isEmpty(account) && account2UserMap != null) {
			return account2UserMap.get(account);
		}
		DebugLog.e("USER_CACHE", "getUserInfo null, account=" + account + ", account2UserMap=" + account2UserMap);
		return null;
	}

	/**
	 * Reports presence by key, so an account mapped to a user counts even if that user has no name
	 * yet.
	 */
	public boolean hasUser(String account) {
		if (!TextUtils.isEmpty(account) && account2UserMap != null) {
			return account2UserMap.containsKey(account);
		}
		DebugLog.e("USER_CACHE", "hasUser null, account=" + account + ", account2UserMap=" + account2UserMap);
		return false;
	}

	/**
	 * Builds the entry from UserAccountProvider. Only a null user id stops it.
	 */
	public void addCurrentUser() {
		if (UserAccountProvider.instance().getUserId() == null) {
			return;
		}
		String account = UserAccountProvider.instance().getUserId();
		String name = UserAccountProvider.instance().getNickName();
		String avatar = UserAccountProvider.instance().getHeadImg();
		String gender = UserAccountProvider.instance().getSex();

		// A new object always replaces any cached entry for this account, so member, grade and
		// frame values set earlier by updateUser are dropped.
		IMUserInfo user = new IMUserInfo();
		user.setAccount(account);
		user.setName(name);
		// A gender that is null or not numeric makes Integer.parseInt throw NumberFormatException,
		// so sex stays 0 before it goes to GenderEnum.genderOfValue.
		int sex = 0;
		try {
			sex = Integer.parseInt(gender);
		} catch (NumberFormatException e) {
		}
		// For example a gender string "2" passes 2 to GenderEnum.genderOfValue, while "" or null
		// passes 0.
		user.setGenderEnum(GenderEnum.genderOfValue(sex));
		user.setAvatar(StringUtil.getImageUrl(avatar, "_300x300_0_100"));
		user.setNobility(UserAccountProvider.instance().getNobility());
		putMap(account, user);
	}

}
