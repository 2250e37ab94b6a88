/*
 * Attachment typed CustomAttachmentType.ErrorType with no payload. packData returns a fresh empty
 * JSON object rather than null, and parseData discards whatever it is given.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import java.io.Serializable;

public class ErrorAttachment extends CustomAttachment implements Serializable {

    public ErrorAttachment() {
        super(CustomAttachmentType.ErrorType);
    }

    @Override
    public JSONObject packData() {

        return new JSONObject();
    }

    @Override
    public void parseData(JSONObject data) {

    }
}
