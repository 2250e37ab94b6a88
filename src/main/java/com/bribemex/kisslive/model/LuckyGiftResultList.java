/*
 * Groups lucky gift entries with a group id, vip, nobility, present and level values.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.nim.chatroom.util.GiftType;

import java.util.ArrayList;
import java.util.List;

public class LuckyGiftResultList {

    /**
     * Transient, so Java serialization skips it and it must be set again afterwards.
     */
    public transient GiftType giftType;
    public List<ChatRoomLuckyGiftBean> gifts;
    public String groupId;
    public String vip;
    public int nobility;
    public String nobilityExpire;
    public int present;
    public int anchorLevel;
    public String randomGiftId;
    public String randomGiftNameMap;


    /**
     * Starts with an empty gift list so callers can add entries without a null check.
     */
    public LuckyGiftResultList(){
        gifts = new ArrayList<>();
    }
}
