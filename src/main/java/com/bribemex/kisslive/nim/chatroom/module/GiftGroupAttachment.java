/*
 * Describes a grouped gift event in a chat room, read from a custom message. parseData first reads
 * a few outer fields. Unless needApi is the string 1 or ext is empty, it then parses ext as a
 * second JSON text that fills the type, ids, VIP data, localized names and the list of
 * ChatRoomLuckyGiftBean gifts. packData sends only the present value, so a packed instance drops
 * everything else. Exceptions during the ext parse are printed and leave whatever fields were
 * already set.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.model.ChatRoomLuckyGiftBean;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.chatroom.util.GiftType;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftGroupAttachment extends CustomAttachment implements Serializable {
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_VIP = "vip";
    public static final String KEY_PRESENT = "present";
    public static final String KEY_GIFT_ANIM = "giftAnim";
    public static final String KEY_GIFT_ANIM_URL = "giftAnimUrl";
    public static final String KEY_GIFT_NAME = "randomGiftName";
    public static final String KEY_GIFT_ID = "randomGiftId";
    public static final String KEY_RECEIVE_MONEY = "receiveMoney";
    public static final String KEY_GIFTS = "gifts";
    public static final String KEY_FROM_IDENTITYID = "fromIdentityId";
    public static final String KEY_RANDOM_GIFT_NAME_MAP = "randomGiftNameMap";
    public static final String KEY_NEEDAPI = "needApi";
    public static final String KEY_EXT = "ext";
    public String groupId;
    public String vip;
    public int nobility;
    public GiftType giftType;
    public String giftAnim;
    /**
     * Kept until parseRealData runs, which replaces it with the ext value, or with null when that
     * key is missing.
     */
    public String randomGiftId = "1_160_1";

    /**
     * Read with getIntValue, so an absent key gives 0.
     */
    public int receiveMoney;

    public String giftAnimUrl;
    public List<ChatRoomLuckyGiftBean> gifts = new ArrayList<>();
    public String fromIdentityId; // 主播
    @Deprecated
    public String randomGiftName; // 礼物名称
    public HashMap<String, String> randomGiftNameMap;
    public String ext;

    public boolean showLottieAnim = false;
    public String userLabelImageUrl;  //用户等级标签图片显示地址
    public String needApi;  // 是否需要请求接口去获取数据，该字段用于返回来限制不显示数据
    /**
     * Works like the gift name lookup in GiftAttachment but on randomGiftNameMap; a null map, a
     * missing language entry or any exception gives an empty string.
     */
    public String getRandomGiftNameByLanguage(Context context){
        String randomName = null;
        if (null != randomGiftNameMap){
            try {
                randomName = randomGiftNameMap.get(AppUtil.getAppLanguageString());
            }catch (Exception e){
                randomName = null;
            }
        }
        if (null == randomName){
            randomName = "";
        }
        return randomName;
    }
    
    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        // Needs giftType to be non-null; it is set by parseRealData or directly on the public
        // field.
        data.put("present", giftType.getValue());
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        userLabelImageUrl = data.getString("userLabelImageUrl");
        needApi = data.getString("needApi");
        ext = data.getString("ext");
        giftAnim = data.getString("giftAnim");
        giftAnimUrl = data.getString("giftAnimUrl");
        receiveMoney = data.getIntValue("receiveMoney");
        // ext is skipped when needApi is 1 or ext is empty, so giftType stays null and gifts stays
        // empty.
        if (!TextUtils.equals(needApi, "1") && !TextUtils.isEmpty(ext)) {
            try {
                parseRealData(ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseRealData(String realExt) {
        JSONObject data = JSON.parseObject(realExt);
        giftType = GiftType.typeOfValue(data.getInteger(KEY_PRESENT));
        groupId = data.getString(KEY_GROUP_ID);
        vip = StringUtil.getStringFromObject(data.get(KEY_VIP));
        nobility = StringUtil.getIntFromObject(data.get("nobility"));
        randomGiftId = data.getString(KEY_GIFT_ID);
        fromIdentityId = data.getString(KEY_FROM_IDENTITYID);
        randomGiftName = data.getString(KEY_GIFT_NAME);
        // A failed Gson parse keeps the previous randomGiftNameMap.
        if (data.containsKey(KEY_RANDOM_GIFT_NAME_MAP)) {
            try {
                String jsonStr = data.getString(KEY_RANDOM_GIFT_NAME_MAP);
                randomGiftNameMap = GsonManager.parseJson2Map2(jsonStr,
                        new TypeToken<HashMap<String, String>>() {
                        }.getType());
            } catch (Exception e) {

            }
        }
        // A missing gifts array makes size() throw; the exception is caught here, so the fields
        // parsed above stay set. Elements are appended to the existing list.
        try {
            JSONArray jsonArray = data.getJSONArray(KEY_GIFTS);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChatRoomLuckyGiftBean giftBean = JSON.toJavaObject(jsonObject, ChatRoomLuckyGiftBean.class);
                if (gifts == null) {
                    gifts = new ArrayList<>();
                }
                gifts.add(giftBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public GiftGroupAttachment() {
        super(CustomAttachmentType.giftGroup);
    }
}
