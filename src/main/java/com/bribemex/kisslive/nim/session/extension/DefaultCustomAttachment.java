/*
 * Keeps a custom attachment's JSON as raw text. parseData stores the object's string form, and
 * packData parses that string back into an object, returning null when parsing throws.
 */
package com.bribemex.kisslive.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 未知类型消息，原样保存内容。
 */
public class DefaultCustomAttachment extends CustomAttachment {
    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    public String getContent() {
        return content;
    }

    @Override
    public JSONObject packData() {
        JSONObject object = null;
        try {
            object = JSON.parseObject(content);
        } catch (Exception e) {

        }
        return object;
    }

    @Override
    public void parseData(JSONObject data) {
        content = data.toString();
    }

}
