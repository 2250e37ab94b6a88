/*
 * Binds one chat-list row for a transfer feedback custom message, from either a Tencent
 * V2TIMMessage or a NetEase IMMessage. refresh stores the message and shows or hides the
 * timestamp. It then builds a string-resource sentence that states the gold amount, with its
 * "(icon)" placeholder drawn as a 16 dp gold image span. There is no avatar or direction handling,
 * so the row looks the same for both sides.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.nim.chatroom.module.TransferFeedBackAttachment;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.ui.view.VerticalImageSpan;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.android.material.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class MsgViewHolderTransferFeedBack extends TViewHolder {
    private TextView mContent;
    Object message;
    private TextView mTvTime;


    public MsgViewHolderTransferFeedBack(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mTvTime = itemView.findViewById(com.bribemex.kisslive.R.id.tv_time);
        // This id resolves through the imported material R class, while tv_time uses the app's own
        // R.
        mContent = itemView.findViewById(R.id.content);
    }

    private void setContent() {
        TransferFeedBackAttachment attachment;
        if (message instanceof V2TIMMessage) {
            // Tencent messages hold the attachment as UTF-8 bytes in the custom element, so they
            // are parsed here. NetEase messages carry it already parsed.
            attachment = (TransferFeedBackAttachment) new CustomAttachParser().parse(new String(((V2TIMMessage)message).getCustomElem().getData(), StandardCharsets.UTF_8));
        } else {
            attachment =  (TransferFeedBackAttachment) ((IMMessage)message).getAttachment();
        }
        // Nothing is set when the attachment, the view or the gold value is missing, so the text
        // stays as it was.
        if (attachment != null && mContent != null) {
            String feedbackGold = attachment.getGold();
            String feedbackGoldType = attachment.getGoldType();
            if (feedbackGold != null) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String content;
                int index;
                // Gold type "1" selects the first template, and any other value, null included,
                // selects the second. In both, "XXX" is replaced by the amount, so a gold value of
                // "50" turns "XXX" into "50".
                if ("1".equals(feedbackGoldType)) {
                    content = mContent.getContext().getResources().getString(com.bribemex.kisslive.R.string.transfer_feed_back1).replace("XXX", feedbackGold);
                    spannableStringBuilder.append(content);
                    index = content.indexOf("(icon)");
                } else {
                    content = mContent.getContext().getResources().getString(com.bribemex.kisslive.R.string.transfer_feed_back2).replace("XXX",  feedbackGold);
                    spannableStringBuilder.append(content);
                    index = content.indexOf("(icon)");
                }
                // The span keeps only a weak reference to the TextView.
                VerticalImageSpan imageSpan = new VerticalImageSpan(context, com.bribemex.kisslive.R.mipmap.ic_transfer_gold, new WeakReference<>(mContent));
                imageSpan.setImageSize(TopLevelKt.getDpInt(16), TopLevelKt.getDpInt(16));

                if (index + 1 > spannableStringBuilder.length()) {
                    spannableStringBuilder.insert(index, " ");
                }
                // The span covers the six characters of "(icon)". For example, in "Got 50 (icon)"
                // the placeholder starts at index 7, so characters 7 to 13 are drawn as the image.
                spannableStringBuilder.setSpan(imageSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContent.setText(spannableStringBuilder);
            }
        }
    }

    private void setTimeTextView() {
        if (getAdapter() instanceof MsgAdapter) {
            // The adapter decides per message whether the time is shown. If the adapter is not a
            // MsgAdapter, the view keeps its state.
            boolean needShowTime = ((MsgAdapter) getAdapter()).needShowTime(message);
            if (needShowTime) {
                if (message instanceof IMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    String showTime = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                    mTvTime.setText(showTime);
                }
                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long time = ((V2TIMMessage) message).getTimestamp();
                    // A 10-digit value is treated as seconds, so 1234567890 becomes 1234567890000
                    // ms. Longer values pass through unchanged.
                    if (String.valueOf(time).length() == 10) {
                        time = time * 1000;
                    }
                    String showTime = TimeUtil.getTimeShowString(time, false);
                    mTvTime.setText(showTime);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh(Object message) {
        // Stored first, because both helpers read the field rather than a parameter.
        this.message = message;
        setTimeTextView();
        setContent();
    }
}
