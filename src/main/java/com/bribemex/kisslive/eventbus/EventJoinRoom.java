/*
 * Carries the data needed to enter a room in public mutable fields, and each constructor fills a
 * different subset: the room's name, cover and theme, an inviter with an optional password and
 * table, a banner, a table alone, or a user. Every constructor except the no-arg one also writes
 * an image string to MMKV storage under one fixed key. Creating an instance therefore has a
 * lasting side effect, and the most recently built instance's image replaces any earlier one.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import java.io.Serializable;

/**
 * Function: 加入房间
 * Description: 普通加入，邀请加入，聊天加入，自己创建的话题加入房间
 */
public class EventJoinRoom implements Serializable {


    public String roomId;
    public String userId;
    public String roomCover;
    public String roomName;
    public String roomIdentityId;
    public String topicId;
    public String chatRoomBgImg;
    public String chatRoomGifBgImg;
    public String inviteId;
    public String inviteFromNickName;
    public int inviteFromIdentity;
    public BannerEntity bannerEntity;
    public String pwd;
    public String tableId;


    /**
     * Leaves every field at its default (null, or 0 for inviteFromIdentity) and writes nothing to
     * storage.
     */
    public EventJoinRoom() {
    }

    public EventJoinRoom(String roomId, String image) {
        this.roomId = roomId;
        saveImage(image);
    }

    /**
     * Here the room cover is also the stored image, while the other constructors take a separate
     * image argument.
     */
    public EventJoinRoom(String roomId,  String roomCover,  String roomName, String roomIdentityId, String topicId, String chatRoomBgImg, String chatRoomGifBgImg) {
        this.roomId = roomId;
        this.roomCover = roomCover;
        this.roomName = roomName;
        this.roomIdentityId = roomIdentityId;
        this.topicId = topicId;
        this.chatRoomBgImg = chatRoomBgImg;
        this.chatRoomGifBgImg = chatRoomGifBgImg;
        saveImage(roomCover);
    }

    public EventJoinRoom(String roomId,BannerEntity bannerEntity,String image){
        this.roomId=roomId;
        this.bannerEntity=bannerEntity;
        saveImage(image);
    }



    public EventJoinRoom(String roomId,String inviteId,  String inviteFromNickName,int inviteFromIdentity,String image) {

        this.roomId = roomId;
       saveImage(image);
       this.inviteId=inviteId;
       this.inviteFromNickName=inviteFromNickName;
       this.inviteFromIdentity=inviteFromIdentity;

    }

    public EventJoinRoom(String roomId,String inviteId,  String inviteFromNickName,int inviteFromIdentity,String pwd,String tableId,String image) {

        this.roomId = roomId;
        saveImage(image);
        this.inviteId=inviteId;
        this.inviteFromNickName=inviteFromNickName;
        this.inviteFromIdentity=inviteFromIdentity;
        this.pwd=pwd;
        this.tableId=tableId;

    }
    public EventJoinRoom(String roomId,String tableId,boolean flag,String image) {
        this.roomId = roomId;
        this.tableId = tableId;
        saveImage(image);
    }

    public EventJoinRoom(String roomId,String userId, String image) {
        this.roomId = roomId;
        this.userId = userId;
        saveImage(image);
    }

    /**
     * Puts the given string under the fixed key "loadingImage" through the MMKVUtil singleton.
     * Each call replaces the previous value, and no field of this object is read or changed.
     */
    private void saveImage(String loadingImg) {
        MMKVUtil.getInstance().encodePrimitive("loadingImage", loadingImg);
    }
}
