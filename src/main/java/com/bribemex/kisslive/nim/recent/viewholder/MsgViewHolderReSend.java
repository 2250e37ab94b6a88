/*
 * Renders a notice row with text and, for the user's own recent message, a resend link. For an
 * IMMessage the text comes from getContent and the earlier draft from the local extension key
 * lastText; for a V2TIMMessage both come from a P2PReSendAttachment parsed from the custom
 * element's UTF-8 data. The link shows only when the current user sent the message within the last
 * 60 seconds. Tapping it checks the window again, showing a timeout toast once it has passed and
 * otherwise posting an EventRefreshEditText carrying the old text on EventBus. The time label is
 * shown for every row.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dranovel.other.utils.SimpleFastDoubleClick;

import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventRefreshEditText;
import com.bribemex.kisslive.nim.chatroom.module.P2PReSendAttachment;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.android.material.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MsgViewHolderReSend extends TViewHolder {
    private TextView mTvTime;
    private TextView mContent;
    private TextView mReSend;
    Object message;
    public MsgViewHolderReSend(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mTvTime = itemView.findViewById(com.bribemex.kisslive.R.id.tv_time);
        // This ID comes from the Material library's R class, while the other two come from the
        // app's R.
        mContent = itemView.findViewById(R.id.content);
        mReSend = itemView.findViewById(com.bribemex.kisslive.R.id.reSend);

    }


    private void setContent(){
        if (message instanceof IMMessage) {
            IMMessage ludoGiftMessage = (IMMessage) message;
            if (!TextUtils.isEmpty(ludoGiftMessage.getContent())) {
                mContent.setText(ludoGiftMessage.getContent());
            }
            // 1000 * 60 is 60,000 ms, e.g. a message sent 45 s ago shows the link and one sent 61
            // s ago hides it.
            if (ludoGiftMessage.getFromAccount().equals(UserAccountProvider.instance().getUserId()) && System.currentTimeMillis() - ludoGiftMessage.getTime() <= 1000 * 60) {
                mReSend.setOnClickListener(v -> {
                    // Taps that come too soon after the previous one, as judged by
                    // SimpleFastDoubleClick, are dropped.
                    if (SimpleFastDoubleClick.isFastDoubleClick()) {
                        return;
                    }
                    try {
                        // The row can stay on screen after binding, so the window is checked again
                        // at tap time; a message time later than now fails the first test and goes
                        // to the resend branch.
                        if (System.currentTimeMillis() > ludoGiftMessage.getTime() && (System.currentTimeMillis() - ludoGiftMessage.getTime() > 1000 * 60)) {
                            TopLevelKt.toast(com.bribemex.kisslive.R.string.message_time_out);
                        } else {
                            // Posting happens only if the extension map exists and holds lastText;
                            // the value is cast to String.
                            Map<String, Object> localExtension = ludoGiftMessage.getLocalExtension();
                            if (localExtension != null) {
                                if (localExtension.containsKey("lastText")) {
                                    EventRefreshEditText mEevnt = new EventRefreshEditText();
                                    mEevnt.text = (String) localExtension.get("lastText");
                                    EventBus.getDefault().post(mEevnt);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                mReSend.setVisibility(View.VISIBLE);
            } else {
                mReSend.setVisibility(View.GONE);
            }
        } else  if (message instanceof V2TIMMessage) {
            V2TIMMessage v2TIMMessage = (V2TIMMessage) message;
            // The cast assumes the parser returns a P2PReSendAttachment for this row's payload.
            P2PReSendAttachment reSendAttachment = (P2PReSendAttachment) new CustomAttachParser().parse(new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8));
            if (!TextUtils.isEmpty(reSendAttachment.getContent())) {
                mContent.setText(reSendAttachment.getContent());
            }
            // The timestamp is always treated as seconds here, e.g. 1700000000 becomes
            // 1700000000000 ms before comparing with the 60,000 ms window.
            if (v2TIMMessage.isSelf() && System.currentTimeMillis() - (v2TIMMessage.getTimestamp() * 1000) <= 1000 * 60) {
                mReSend.setOnClickListener(v -> {
                    if (SimpleFastDoubleClick.isFastDoubleClick()) {
                        return;
                    }
                    try {
                        // Same tap-time recheck as the IMMessage branch, with the timestamp scaled
                        // from seconds.
                        if (System.currentTimeMillis() > (v2TIMMessage.getTimestamp() * 1000) && (System.currentTimeMillis() - (v2TIMMessage.getTimestamp() * 1000) > 1000 * 60)) {
                            TopLevelKt.toast(com.bribemex.kisslive.R.string.message_time_out);
                        } else {
                            // An empty lastText posts nothing, so the input box is left as it is.
                            if (!TextUtils.isEmpty(reSendAttachment.getLastText())) {
                                EventRefreshEditText mEevnt = new EventRefreshEditText();
                                mEevnt.text = reSendAttachment.getLastText();
                                EventBus.getDefault().post(mEevnt);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                mReSend.setVisibility(View.VISIBLE);
            } else {
                mReSend.setVisibility(View.GONE);
            }
        }
    }


    private void setTimeTextView() {
        // No adapter rule applies here; a message of neither supported type shows an empty label.
        mTvTime.setVisibility(View.VISIBLE);
        String timeString = "";
        if (message instanceof IMMessage) {
            timeString = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
        } else if (message instanceof V2TIMMessage) {
            timeString = TimeUtil.getTimeShowString(((V2TIMMessage) message).getTimestamp() * 1000, false);
        }
        mTvTime.setText(timeString);
    }
    @Override
    public void refresh(Object msg) {
        message = msg;
        // The time is set before the content, and both read the message stored just above.
        setTimeTextView();
        setContent();
    }
}
