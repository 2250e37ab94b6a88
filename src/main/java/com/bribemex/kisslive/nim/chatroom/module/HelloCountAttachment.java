/*
 * Carries a single hello counter in a custom message, packed and parsed under the helloCount key.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class HelloCountAttachment extends CustomAttachment {
    public int helloCount;

    public HelloCountAttachment() {
        super(CustomAttachmentType.helloCount);
    }

    @Override
    public JSONObject packData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("helloCount", helloCount);
        return jsonObject;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        // The key must be present: getInteger returns a boxed Integer, which is unboxed into the
        // int field.
        helloCount = jsonObject.getInteger("helloCount");
    }
}
