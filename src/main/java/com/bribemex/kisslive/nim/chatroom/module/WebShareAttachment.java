/*
 * Shares a web page in chat as a webShare attachment: packData writes url, image, title, content
 * and the full-page flag under matching keys, and parseData reads them back.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/**
 * 网页分享
 */
public class WebShareAttachment extends CustomAttachment {
    public String url;  //网页地址
    public String content;  //网页内容
    public String image;    //网页图片
    public String title;    //网页title
    public boolean isFullPage;  //是否全屏显示

    public WebShareAttachment() {
        super(CustomAttachmentType.webShare);
    }

    @Override
    public JSONObject packData() {
        JSONObject obj = new JSONObject();
        obj.put("url", url);
        obj.put("image", image);
        obj.put("title", title);
        obj.put("content", content);
        obj.put("isFullPage", isFullPage);
        return obj;
    }

    @Override
    public void parseData(JSONObject data) {
        url = data.getString("url");
        image = data.getString("image");
        title = data.getString("title");
        content = data.getString("content");
        isFullPage = data.getBooleanValue("isFullPage");
    }
}
