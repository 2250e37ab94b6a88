/*
 * Renders a relationship feedback notice: a time label plus text taken from a
 * RelationFeedBackAttachment. For a V2TIMMessage the attachment is parsed from the custom
 * element's UTF-8 bytes; for an IMMessage it is read directly from getAttachment. refresh binds
 * the message, then sets the time and the text.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.nim.chatroom.module.RelationFeedBackAttachment;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.android.material.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MsgViewHolderRelationFeedBack extends TViewHolder {
    private TextView mTvTime;
    private TextView mContent;
    Object message;

    public MsgViewHolderRelationFeedBack(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mTvTime = itemView.findViewById(com.bribemex.kisslive.R.id.tv_time);
        // This ID is resolved from the Material library's R class, unlike tv_time.
        mContent = itemView.findViewById(R.id.content);

    }

    private void setContent() {
        RelationFeedBackAttachment lastFeedBackAttachment = null;
        if (message instanceof V2TIMMessage) {
            lastFeedBackAttachment = (RelationFeedBackAttachment) new CustomAttachParser().parse(new String(((V2TIMMessage) message).getCustomElem().getData(), StandardCharsets.UTF_8));
        } else {
            // Any non-V2TIMMessage is cast to IMMessage, and its attachment is cast to
            // RelationFeedBackAttachment.
            lastFeedBackAttachment = (RelationFeedBackAttachment) ((IMMessage) message).getAttachment();
        }
        // With no attachment the method returns early and the text view keeps its previous
        // content.
        if (lastFeedBackAttachment == null) {
            return;
        }
        if (mContent != null) {
            // The content goes through TopLevelKt.getLanguageValue and the result is cast to
            // String; a null result leaves the text unchanged.
            String content = (String) TopLevelKt.getLanguageValue(lastFeedBackAttachment.getContent());
            if (content != null) {
                mContent.setText(content);
            }
        }
    }
    /**
     * 设置时间文本控件
     */
    private void setTimeTextView() {
        MsgAdapter msgAdapter = null;
        if (getAdapter() instanceof MsgAdapter) {
            msgAdapter = (MsgAdapter) getAdapter();
        } else {
            // Without a MsgAdapter there is no rule for showing times, so the label keeps its
            // prior state.
            return;
        }
        if (msgAdapter.needShowTime(message)) {
            if (message instanceof IMMessage) {
                mTvTime.setVisibility(View.VISIBLE);
                String timeString = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                mTvTime.setText(timeString);
            }
            if (message instanceof V2TIMMessage) {
                mTvTime.setVisibility(View.VISIBLE);
                Long  timeMills = ((V2TIMMessage) message).getTimestamp();
                // A 10-digit timestamp is seconds, e.g. 1700000000 becomes 1700000000000 ms;
                // longer values are used as they are.
                if (String.valueOf(timeMills).length() == 10) {
                    timeMills = timeMills * 1000;
                }
                String timeString = TimeUtil.getTimeShowString(timeMills, false);
                mTvTime.setText(timeString);
            }
        } else {
            // Rows that the adapter says need no time hide the label.
            mTvTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object msg) {
        // Stored first because both setters read it.
        message = msg;
        setTimeTextView();
        setContent();
    }
}
