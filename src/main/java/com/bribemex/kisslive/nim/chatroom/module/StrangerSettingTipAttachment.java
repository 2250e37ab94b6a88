/*
 * Payload-free attachment built with the fixed type -2; packData returns null and parseData
 * ignores whatever it receives.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;

public class StrangerSettingTipAttachment extends CustomAttachment {
    public StrangerSettingTipAttachment()
    {
        super(- 2);
    }


    @Override
    public JSONObject packData() {
        return null;
    }

    @Override
    public void parseData(JSONObject data) {

    }
}
