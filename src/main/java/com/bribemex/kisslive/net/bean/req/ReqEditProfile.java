/*
 * Edits the user's profile: avatar, nickname, hometown, sex, descriptions, voice introduction,
 * birthday, photos, interests and purposes, plus optional dynamic content.
 */
package com.bribemex.kisslive.net.bean.req;

import com.bribemex.kisslive.model.PhotoWallEntity;

import java.util.List;

/**
 * @ClassName ReqEditProfile
 * @Description 编辑个人资料
 */
public class ReqEditProfile extends BaseReqEntity {

    public Option options = new Option();

    /**
     * Inner class, so each Option holds a reference to the ReqEditProfile that created it.
     */
    public class Option {
        /**
         * Set to 2 through ApiVersionCode.getAPI_2 whenever an Option is created.
         */
        public int apiVersionCode = ApiVersionCode.INSTANCE.getAPI_2();

        public String headImg;
        public String nickName;
        public String hometownId;   //城市id
        public String sex;
        public int duration;   //个人简介语音时长
        public String invitationCode;  //邀请码
        public String description;
        public List<PhotoWallEntity> photoWall; // 照片
        public String voiceIntroduction;
        public String birthday;
        public List<String> interests;
        public List<String> purposes;
        public String notifyDynamic;//是否通知动态，传1 不通知
        public String dynamicContent;//动态内容
    }
}
