/*
 * Carries no payload: packData returns an empty object and parseData ignores its argument. An
 * instance therefore holds only the VCR_CLEAR_MSG_LIST type given to the parent constructor.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
* 清除在线消息列表*/
public final class ChatRoomClearMsgListAttachment extends CustomAttachment {

    @Override
    @NotNull
    public JSONObject packData() {
        return new JSONObject();
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        ;
    }

    public ChatRoomClearMsgListAttachment() {
        super(CustomAttachmentType.VCR_CLEAR_MSG_LIST);
    }
}
