/*
 * Marks a rejection by its beRejected type constant alone: packData returns null instead of an
 * object, and parseData leaves the instance unchanged whatever it receives.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

public class BeRejectAttachment extends CustomAttachment {

    public BeRejectAttachment() {
        super(CustomAttachmentType.beRejected);
    }

    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject object) {

    }
}
