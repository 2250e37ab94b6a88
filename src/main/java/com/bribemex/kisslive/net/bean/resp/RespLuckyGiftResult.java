/*
 * Lucky-gift message fields whose msgContent JSON is turned into a LuckyGiftResultList by parse,
 * which must run before resultList is read.
 */
package com.bribemex.kisslive.net.bean.resp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bribemex.kisslive.model.LuckyGiftResultList;
import com.bribemex.kisslive.nim.chatroom.util.GiftType;

public class RespLuckyGiftResult {

    public String fromUserId;

    public String msgContent;

    public String fromIdentityId;

    public String msgId;

    public String grade;

    public String isExpire;

    public String isUserMember;

    public transient LuckyGiftResultList resultList;

    /**
     * Does nothing for null or empty msgContent, which leaves resultList as it was; otherwise it
     * replaces resultList and fills in giftType from present.
     */
    public void parse() {
        if (!TextUtils.isEmpty(msgContent)) {
            resultList = JSON.parseObject(msgContent, LuckyGiftResultList.class);
            // Runs right after parsing, so giftType matches the parsed present value.
            resultList.giftType = GiftType.typeOfValue(resultList.present);
        }
    }
}
