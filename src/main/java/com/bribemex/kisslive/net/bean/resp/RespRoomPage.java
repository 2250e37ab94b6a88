/*
 * Carries one page of room listing data: two banner lists, country info, rooms, tags, a default
 * index, a completion flag, a rank banner and an attention-data state. Being Serializable, it
 * serializes only if its list contents and entity types are serializable as well.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.ChatRoomEntity;
import com.bribemex.kisslive.model.CountryEntity;
import com.bribemex.kisslive.model.RoomTagEntity;

import java.io.Serializable;
import java.util.List;

public class RespRoomPage implements Serializable {

    public List<BannerEntity> firstBanner;

    public List<BannerEntity> secondBanner;

    public CountryEntity countryInfo;

    public List<ChatRoomEntity> chatRoomList;

    public String tag;

    public int defaultIndex;

    public String isComplete;

    public BannerEntity rankInfo;


    /**
     *关注页签数据类型：
     * 0：无关注房间数据
     * 1：关注的房间在线或有房间战绩数据
     * 2：关注的房间均未开播且无房间战绩数据
     */
    public String hasAttentionData;

    public List<RoomTagEntity> roomTagList;
}
