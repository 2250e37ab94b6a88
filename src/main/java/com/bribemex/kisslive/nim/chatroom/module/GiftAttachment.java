/*
 * Describes one gift sent in a chat room and converts it to and from the JSON body of a custom
 * message. packData writes each field it carries under the KEY_ constants, and parseData reads the
 * same keys back; a field whose key is absent keeps its current value. The recipient list travels
 * as an array of GiftToUserInfo objects, and the localized name table travels as a nested map that
 * Gson restores. Several public fields are never packed or parsed, so they only hold state on the
 * local object; examples are hasShowed, totalGoldsGain, hideAnimation and the numbered head image
 * fields. packData needs giftType to be set first, by the GiftType constructor, setGiftType or
 * parseData.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.chatroom.util.GiftType;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.AppUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The int type constructor lets subclasses reuse this packing and parsing under another attachment
 * type.
 */
public class GiftAttachment extends CustomAttachment implements Serializable {

    /**
     * These wire keys are shared by packData and parseData, so both sides change together. Some
     * keys differ from their field names: KEY_RECEIVE_MONEY is receivedMoney, and
     * KEY_LUCKY_GIFT_IMG holds originallyGiftImg.
     */
    public static final String KEY_TO_USER_ID = "toUserId";
    public static final String KEY_FROM_USER_ID = "fromUserId";
    public static final String KEY_IS_DIAMOND = "isDiamond";
    public static final String KEY_PRESENT = "present";
    public static final String KEY_COUNT = "count";
    public static final String KEY_SEND_MONEY = "sendMoney";
    public static final String KEY_RECEIVE_MONEY = "receivedMoney";
    public static final String KEY_TO_NICK_NAME = "toNickName";
    public static final String KEY_FROM_NICK_NAME = "fromNickName";
    public static final String KEY_SEND_SCORE = "SendScore";
    public static final String KEY_SCORE_ID = "ScoreId";
    public static final String KEY_END_MSG = "endMsg";
    public static final String KEY_EMOJI_RESULT = "emojiResult";
    public static final String KEY_GIFT_NAME = "giftName";
    public static final String KEY_GIFT_ANIM = "giftAnim";
    public static final String KEY_GIFT_ANIM_URL = "giftAnimUrl";
    public static final String KEY_FROM_IDENTITYID = "fromIdentityId";
    public static final String KEY_GIFT_IMG = "giftImg";
    public static final String KEY_LUCKY_GIFT_IMG = "originallyGiftImg";
    public static final String KEY_GIFT_CONTINUEID = "giftContinueId";
    public static final String KEY_GIFT_CONTINUE = "giftContinue";
    public static final String KEY_FROM_USERHEADIMG = "fromUserHeadImg";
    public static final String KEY_TO_USERHEADIMG = "toUserHeadImg";
    public static final String KEY_TIMES = "times";
    public static final String KEY_IS_TRANSITION = "isTransition";
    public static final String SVIP_LEVEL = "svipLevel";
    public static final String KEY_GIFT_NAME_MAP = "giftNameMap";
    public static final String KEY_OFFICIAL_IMG = "officialImg";
    public static final String KEY_TO_USER_INFOS = "toUserInfos";

    /**
     * Packed and parsed under KEY_GIFT_CONTINUEID; each GiftToUserInfo also carries its own copy
     * for per-recipient combos.
     */
    public String giftContinueId; // 多人礼物连击id
    /**
     * Starts at 1 so an attachment built locally counts as one play. parseData replaces it, and a
     * times key that is present but null becomes 0 because getIntValue defaults to 0.
     */
    public int times = 1; // 动效连击数

    /**
     * Not packed or parsed, so it stays false until other code sets it on this object.
     */
    public boolean hasShowed = false;

    // 用户总共赚的金币数
    public int totalGoldsGain = 0;

    /**
     * Must be non-null before packData, which calls getValue on it. parseData always reassigns it
     * from KEY_PRESENT.
     */
    private GiftType giftType;		// 礼物类别
    private int count;		// 礼物数量
    private int sendMoney;  // 赠送
    /**
     * A double because parseData uses Double.parseDouble; setReceiveMoney takes only an int, which
     * widens into it.
     */
    private double receiveMoney;  // 收获
    private String toNickName; // 赠送给的人的昵称
    private String fromNickName;     // 发送礼物用户
    private String toUserId; // 赠送给的人的UID
    private String fromUserId; // 发送礼物的用户ID
    private String fromIdentityId; // 主播用户ID
    private String isDiamond; // 是否赠送钻石
    private int sendScore;    // 赠送的积分
    private String scoreId;    // 积分ID
    /**
     * Packed as a string and parsed back with Integer.parseInt; a non-numeric string leaves the
     * previous value.
     */
    private int result;	// emoji表情结果
    /**
     * Reachable only through getNum and setNum; it is not part of the message JSON.
     */
    private String num;
    /**
     * Defaults to the string 1, so getEndMsg reports true until parseData sees KEY_END_MSG; a null
     * value under that key makes it false.
     */
    private String endMsg = "1";	// 0:不是 1:是
    /**
     * Still packed and parsed under KEY_GIFT_NAME, alongside giftNameMap, which
     * getGiftNameByLanguage reads instead.
     */
    @Deprecated
    private String giftName;		// 礼物名称
    private String giftAnim;		// 静态图
    private String giftAnimUrl;		// 动态图
    private String giftImg;         // 礼物图片
    private String originallyGiftImg;  // 原始礼物图片

    /**
     * The four numbered head image fields are not packed or parsed and have no accessors in this
     * class.
     */
    public String toUserHeadImg0;

    public String toUserHeadImg1;

    public String toUserHeadImg2;

    public String toUserHeadImg3;

    /**
     * A local display flag, not sent in the message JSON.
     */
    public boolean hideAnimation; // 直接把动画效果隐藏掉

    public int giftContinue; // 礼物连击
    public String isTransition; // 是否过场动画礼物

    public String toUserHeadImg;
    public String fromUserHeadImg;

    /**
     * Local only; the per-recipient banner URL that does travel lives in each GiftToUserInfo.
     */
    public String sendGiftSmallBannerImageUrl;

    /**
     * packData and parseData in this class leave this map untouched.
     */
    public HashMap<String, String> randomGiftNameMap;

    /**
     * Packed and parsed under the svipLevel key; an absent key leaves 0, and a null value also
     * gives 0 through getIntValue.
     */
    public int sVipLevel;
    // 礼物名称
    public HashMap<String, String> giftNameMap;

    /**
     * Looks up the entry for AppUtil.getAppLanguageString() in giftNameMap. A null map, a missing
     * entry for that language, or any exception during the lookup all give an empty string, so
     * callers never get null.
     */
    public String getGiftNameByLanguage() {
        String giftName = null;
        if (null != giftNameMap) {
            try {
                giftName = giftNameMap.get(AppUtil.getAppLanguageString());
            } catch (Exception e) {
                giftName = null;
            }
        }
        if (null == giftName) {
            giftName = "";
        }
        return giftName;
    }


    //官方礼物
    public String officialImg; //官方礼物图片


    /**
     * parseData appends to this list without clearing it, and packData emits it only when it holds
     * at least one entry.
     */
    private List<GiftToUserInfo> toUserInfos = new ArrayList<>(); //多人礼物


    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        // Throws NullPointerException if giftType was never set.
        data.put(KEY_PRESENT, giftType.getValue());
        data.put(KEY_COUNT, count);
        data.put(KEY_SEND_MONEY, sendMoney);
        data.put(KEY_RECEIVE_MONEY, receiveMoney);
        data.put(KEY_TO_NICK_NAME, toNickName);
        data.put(KEY_TO_USER_ID, toUserId);
        // An empty list is left out entirely, which parseData handles the same way as a missing
        // key.
        if (toUserInfos != null && !toUserInfos.isEmpty()) {
            JSONArray array = new JSONArray();
            for (GiftToUserInfo gtu : toUserInfos) {
                JSONObject obj = new JSONObject();
                // These five per-recipient keys must match the names parseData reads.
                obj.put("userId", gtu.userId);
                obj.put("nickName", gtu.nickName);
                obj.put("headImg", gtu.headImg);
                obj.put("giftContinueId", gtu.giftContinueId);
                obj.put("sendGiftSmallBannerImageUrl", gtu.sendGiftSmallBannerImageUrl);
                array.add(obj);
            }
            data.put(KEY_TO_USER_INFOS, array);
        }
        data.put(KEY_FROM_NICK_NAME, fromNickName);
        data.put(KEY_IS_DIAMOND, isDiamond);
        data.put(KEY_SCORE_ID, scoreId);
        data.put(KEY_SEND_SCORE, sendScore);
        data.put(KEY_END_MSG, endMsg);
        // Written as a string, so the parse side reads it with getString and parseInt.
        data.put(KEY_EMOJI_RESULT, String.valueOf(result));
        data.put(KEY_GIFT_NAME, giftName);
        data.put(KEY_GIFT_ANIM, giftAnim);
        data.put(KEY_GIFT_ANIM_URL, giftAnimUrl);
        data.put(KEY_GIFT_IMG, giftImg);
        data.put(KEY_LUCKY_GIFT_IMG, originallyGiftImg);
        data.put(KEY_FROM_USER_ID, fromUserId);
        data.put(KEY_FROM_IDENTITYID, fromIdentityId);
        data.put(KEY_GIFT_CONTINUEID, giftContinueId);
        data.put(KEY_GIFT_CONTINUE, giftContinue);
        data.put(KEY_FROM_USERHEADIMG, fromUserHeadImg);
        data.put(KEY_TO_USERHEADIMG, toUserHeadImg);
        data.put(KEY_TIMES, times);
        data.put(KEY_IS_TRANSITION, isTransition);
        data.put(SVIP_LEVEL, sVipLevel);
        // The map goes in as a nested object; parseData reads it back through getString, which
        // yields JSON text for Gson.
        data.put(KEY_GIFT_NAME_MAP, giftNameMap);
        data.put(KEY_OFFICIAL_IMG, officialImg);
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        // A missing present key is read as 0 by getIntValue and passed to GiftType.typeOfValue.
        giftType = GiftType.typeOfValue(data.getIntValue(KEY_PRESENT));
        // The count is read as a string, so both 3 and "3" give 3. An empty string keeps the old
        // count, and a non-numeric string makes parseInt throw out of parseData.
        if (data.containsKey(KEY_COUNT) && !TextUtils.isEmpty(data.getString(KEY_COUNT))) {
            count = Integer.parseInt(data.getString(KEY_COUNT));
        }
        if (data.containsKey(KEY_SEND_MONEY)) {
            String sendMoneyStr = data.getString(KEY_SEND_MONEY);
            if (!TextUtils.isEmpty(sendMoneyStr)) {
                sendMoney = Integer.parseInt(sendMoneyStr);
            }
        }
        if (data.containsKey(KEY_RECEIVE_MONEY)) {
            String receiveMoneyStr = data.getString(KEY_RECEIVE_MONEY);
            if (!TextUtils.isEmpty(receiveMoneyStr)) {
                // Parsed as a double, so "12.5" gives 12.5; an empty string keeps the previous
                // amount.
                receiveMoney = Double.parseDouble(receiveMoneyStr);
            }
        }
        if (data.containsKey(KEY_TO_NICK_NAME)) {
            toNickName = data.getString(KEY_TO_NICK_NAME);
        }
        if (data.containsKey(KEY_TO_USER_ID)) {
            toUserId = data.getString(KEY_TO_USER_ID);
        }
        if (data.containsKey(KEY_TO_USER_INFOS)) {
            // Each array element becomes a GiftToUserInfo appended to toUserInfos. Any exception,
            // such as a null element, is swallowed and keeps the entries added before it.
            try {
                JSONArray array = data.getJSONArray(KEY_TO_USER_INFOS);
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        GiftToUserInfo gtu = new GiftToUserInfo();
                        gtu.userId = obj.getString("userId");
                        gtu.nickName = obj.getString("nickName");
                        gtu.headImg = obj.getString("headImg");
                        gtu.giftContinueId = obj.getString("giftContinueId");
                        gtu.sendGiftSmallBannerImageUrl = obj.getString("sendGiftSmallBannerImageUrl");
                        toUserInfos.add(gtu);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (data.containsKey(KEY_FROM_NICK_NAME)) {
            fromNickName = data.getString(KEY_FROM_NICK_NAME);
        }
        if (data.containsKey(KEY_IS_DIAMOND)) {
            isDiamond = data.getString(KEY_IS_DIAMOND);
        }
        if (data.containsKey(KEY_SCORE_ID)) {
            scoreId = data.getString(KEY_SCORE_ID);
        }
        if (data.containsKey(KEY_SEND_SCORE)) {
            String sendScoreStr = data.getString(KEY_SEND_SCORE);
            if (!TextUtils.isEmpty(sendScoreStr)) {
                sendScore = Integer.parseInt(sendScoreStr);
            }
        }
        if (data.containsKey(KEY_END_MSG)) {
            // Copied as given, including null, which getEndMsg then reads as false.
            endMsg = data.getString(KEY_END_MSG);
        }
        if (data.containsKey(KEY_EMOJI_RESULT)) {
            // Unlike count, a bad number here is caught and the previous result is kept.
            try {
                String resultStr = data.getString(KEY_EMOJI_RESULT);
                if (!TextUtils.isEmpty(resultStr)) {
                    result = Integer.parseInt(resultStr);
                }
            } catch (Exception e) {
            }
        }
        if (data.containsKey(KEY_GIFT_NAME)) {
            giftName = data.getString(KEY_GIFT_NAME);
        }
        if (data.containsKey(KEY_GIFT_ANIM)) {
            giftAnim = data.getString(KEY_GIFT_ANIM);
        }
        if (data.containsKey(KEY_GIFT_ANIM_URL)) {
            giftAnimUrl = data.getString(KEY_GIFT_ANIM_URL);
        }
        if (data.containsKey(KEY_GIFT_IMG)) {
            giftImg = data.getString(KEY_GIFT_IMG);
        }
        if (data.containsKey(KEY_LUCKY_GIFT_IMG)) {
            originallyGiftImg = data.getString(KEY_LUCKY_GIFT_IMG);
        }
        if (data.containsKey(KEY_FROM_USER_ID)) {
            fromUserId = data.getString(KEY_FROM_USER_ID);
        }
        if (data.containsKey(KEY_FROM_IDENTITYID)) {
            fromIdentityId = data.getString(KEY_FROM_IDENTITYID);
        }
        if (data.containsKey(KEY_GIFT_CONTINUEID)) {
            giftContinueId = data.getString(KEY_GIFT_CONTINUEID);
        }
        if (data.containsKey(KEY_GIFT_CONTINUE)) {
            // getIntValue turns a null value into 0.
            giftContinue = data.getIntValue(KEY_GIFT_CONTINUE);
        }
        if (data.containsKey(KEY_FROM_USERHEADIMG)) {
            fromUserHeadImg = data.getString(KEY_FROM_USERHEADIMG);
        }
        if (data.containsKey(KEY_TO_USERHEADIMG)) {
            toUserHeadImg = data.getString(KEY_TO_USERHEADIMG);
        }

        if (data.containsKey(KEY_TIMES)) {
            times = data.getIntValue(KEY_TIMES);
        }

        if (data.containsKey(KEY_IS_TRANSITION)) {
            isTransition = data.getString(KEY_IS_TRANSITION);
        }

        if (data.containsKey(SVIP_LEVEL)) {
            sVipLevel = data.getIntValue(SVIP_LEVEL);
        }

        //礼物名称
        if (data.containsKey(KEY_GIFT_NAME_MAP)) {
            // Gson turns the JSON text into a HashMap; on any failure the previous giftNameMap
            // stays.
            try {
                String jsonStr = data.getString(KEY_GIFT_NAME_MAP);
                giftNameMap = GsonManager.parseJson2Map2(jsonStr,
                        new TypeToken<HashMap<String, String>>() {
                        }.getType());
            } catch (Exception e) {

            }
        }
        if (data.containsKey(KEY_OFFICIAL_IMG)) {
            officialImg = data.getString(KEY_OFFICIAL_IMG);
        }
    }

    /**
     * The default type used for ordinary gift messages.
     */
    public GiftAttachment() {
        super(CustomAttachmentType.gift);
    }

    /**
     * Used by subclasses such as MagicGiftAttachment to reuse this format under another attachment
     * type.
     */
    public GiftAttachment(int type) {
        super(type);
    }

    /**
     * Chains to the no-arg constructor, so this form always uses CustomAttachmentType.gift.
     */
    public GiftAttachment(GiftType giftType, int count) {
        this();
        this.giftType = giftType;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * True only when endMsg equals the string 1; null or 0 give false.
     */
    public boolean getEndMsg() {
        return TextUtils.equals(endMsg, "1");
    }

    public String getFromIdentityId() {
        return fromIdentityId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public String getFromUserHeadImg() {
        return fromUserHeadImg;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getGiftAnim() {
        return giftAnim;
    }

    public String getGiftAnimUrl() {
        return giftAnimUrl;
    }

    public int getGiftContinue() {
        return giftContinue;
    }

    public String getGiftContinueId() {
        return giftContinueId;
    }

    public String getGiftImg() {
        return giftImg;
    }

    @Deprecated
    public String getGiftName() {
        return giftName;
    }

    public HashMap<String, String> getGiftNameMap() {
        return giftNameMap;
    }

    public GiftType getGiftType() {
        return giftType;
    }

    /**
     * True only when isDiamond is exactly the string 1; null or any other text gives false.
     */
    public boolean getIsDiamond() {
        return TextUtils.equals(isDiamond, "1");
    }

    public String getNum() {
        return num;
    }

    public String getOriginallyGiftImg() {
        return originallyGiftImg;
    }

    public double getReceiveMoney() {
        return receiveMoney;
    }

    public int getResult() {
        return result;
    }

    public String getScoreId() {
        return scoreId;
    }

    public int getSendMoney() {
        return sendMoney;
    }

    public int getSendScore() {
        return sendScore;
    }

    public int getTimes() {
        return times;
    }

    public String getToNickName() {
        return toNickName;
    }

    public String getToUserHeadImg() {
        return toUserHeadImg;
    }

    public String getToUserId() {
        return toUserId;
    }

    public List<GiftToUserInfo> getToUserInfos() {
        return toUserInfos;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndMsg(String endMsg) {
        this.endMsg = endMsg;
    }

    public void setFromIdentityId(String fromIdentityId) {
        this.fromIdentityId = fromIdentityId;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public void setFromUserHeadImg(String fromUserHeadImg) {
        this.fromUserHeadImg = fromUserHeadImg;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setGiftAnim(String giftAnim) {
        this.giftAnim = giftAnim;
    }

    public void setGiftAnimUrl(String giftAnimUrl) {
        this.giftAnimUrl = giftAnimUrl;
    }

    public void setGiftContinue(int giftContinue) {
        this.giftContinue = giftContinue;
    }

    public void setGiftContinueId(String giftContinueId) {
        this.giftContinueId = giftContinueId;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNameMap(HashMap<String, String> map) {
        this.giftNameMap = map;
    }

    public void setGiftType(GiftType giftType) {
        this.giftType = giftType;
    }

    public void setIsDiamond(String isDiamond) {
        this.isDiamond = isDiamond;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOriginallyGiftImg(String originallyGiftImg) {
        this.originallyGiftImg = originallyGiftImg;
    }

    /**
     * The int argument widens into the double field, so fractional amounts can come only from
     * parseData.
     */
    public void setReceiveMoney(int receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    public void setSendMoney(int sendMoney) {
        this.sendMoney = sendMoney;
    }

    public void setSendScore(int sendScore) {
        this.sendScore = sendScore;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public void setToUserHeadImg(String toUserHeadImg) {
        this.toUserHeadImg = toUserHeadImg;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    @Override
    public String toString() {
        // Prints only the user ids, the deprecated name, the image fields and the combo counters.
        return "GiftAttachment{toUserId='" + this.toUserId + '\'' + ", fromUserId='" + this.fromUserId + '\'' + ", giftName='" + this.giftName + '\'' + ", giftImg='" + this.giftImg + '\'' + ", originallyGiftImg='" + this.originallyGiftImg + '\'' + ", giftContinueId='" + this.giftContinueId + '\'' + ", giftContinue=" + this.giftContinue + ", times=" + this.times + '}';
    }
}
