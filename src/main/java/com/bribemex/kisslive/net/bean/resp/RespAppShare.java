/*
 * Describes content to share, with a title, text, link, preview image, allowed targets, a
 * full-page flag and an optional EventInfo block. The class is Serializable, so a whole instance
 * can be passed as one object, nested EventInfo included. The no-argument constructor leaves
 * isWebShare false, while the seven-argument one sets it true.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespAppShare implements Serializable{
    /**
     *  标题
     * */
    public String title;
    /**
     * 内容
     * */
    public String content;
    /**
     * 短信内容
     * */
    public String contentSms;
    /**
     * 跳转url
     * */
    public String shareUrl;
    /**
     * 图片
     * */
    public String previewImg;
    public List<String> canShareThirdParty;
    /**
     * 是否全屏
     * */
    public boolean isFullPage;
    /**
     * 推广
     * */
    public EventInfo param;

    public String roomId;
    /** 用户id */
    public String userId;
    /** 动态id */
    public String dynamicId;

    // 是否 webView分享
    public boolean isWebShare= false;

    public RespAppShare(){}

    /**
     * Sets isWebShare to true and fills seven fields; contentSms, roomId, userId and dynamicId
     * stay null.
     */
    public RespAppShare(String title, String content, String shareUrl, String previewImg, List<String> canShareThirdParty, boolean isFullPage, EventInfo param) {
        this.isWebShare = true;
        this.title = title;
        this.content = content;
        this.shareUrl = shareUrl;
        this.previewImg = previewImg;
        this.canShareThirdParty = canShareThirdParty;
        this.isFullPage = isFullPage;
        this.param = param;
    }

    /**
     * Serializable because RespAppShare holds it in param; a non-serializable type there would
     * make serializing the outer object fail.
     */
    public static class EventInfo implements Serializable{
        public String activityContent;
        public String activityCode;
        public String activityScore;
    }
}
