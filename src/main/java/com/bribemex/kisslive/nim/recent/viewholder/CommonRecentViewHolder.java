/*
 * Builds the one-line preview text for a recent-conversation row. Under TIM it returns the
 * record's own description. Otherwise it picks text by message type, and getContent returns that
 * text.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.chatroom.module.P2PGiftAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class CommonRecentViewHolder extends RecentViewHolder {

    /**
     * The recent record and context come from RecentViewHolder. A custom message only gets the
     * gift label when its attachment is a P2PGiftAttachment. Any other type yields an empty
     * preview.
     */
    protected String descOfMsg(){
        if (IMManager.INSTANCE.isTIM()) {
            return recent.getDescOfMsg();
        }else {
            if (recent.getMsgType() == MsgTypeEnum.text) {
                // The current account's own text is shown as typed. Text from anyone else goes
                // through SensitiveFilter before display.
                if (TextUtils.equals(recent.getFromAccount(), IMCache.getAccount())) {
                    return recent.getContent();
                } else {
                    return SensitiveFilter.getInstance().replaceSensitiveWord(recent.getContent(), 2, "*", "3");
                }
            } else if (recent.getMsgType() == MsgTypeEnum.image) {
                return context.getString(R.string.p2p_message_type_image);
            } else if (recent.getMsgType() == MsgTypeEnum.audio) {
                return context.getString(R.string.p2p_message_type_audio);
            } else if (recent.getMsgType() == MsgTypeEnum.custom && (recent.attachment instanceof P2PGiftAttachment)){
                return context.getString(R.string.p2p_message_type_gift);
            } else {
                return "";
            }
        }
    }

    public CommonRecentViewHolder(View view) {
        super(view);
    }

    @Override
    protected String getContent() {
        return descOfMsg();
    }
}
