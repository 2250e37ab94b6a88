/*
 * Records one lucky gift event between two users: the names, gift visuals, the consecutive-send
 * count and the money spent and received. Localized gift names arrive as a raw JSON string and are
 * parsed only when read.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;

public class ChatRoomLuckyGiftBean implements Serializable {
    public String fromNickName;//送礼人名称
    public String toNickName;//收礼人名称
    public String giftImg;//礼物图片
    public String originallyGiftImg;//原始礼物图片
    public String giftAnim;
    public String giftAnimUrl;
    public String giftId;
    public String giftName;
    public String giftNameMap;//标签多语言
    public String isDiamond; //钻石或金币 2钻石，1金币
    public int count;//连送数量
    public int sendMoney;//送礼花费
    public double receivedMoney;//收礼获得
    public String toUserId;//收礼人
    public String fromIdentityId;//送礼人


    /**
     * Parses giftNameMap into a string-to-string map on every call without caching the result. Any
     * exception during parsing makes it return null, so callers must check for null.
     */
    public HashMap<String, String> getGiftNameMap() {
        // 使用的数据类型在这里并不知道，所以用String，然后取结果的时候在做处理。
        try {
            return GsonManager.parseJson2Map2(giftNameMap, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

}
