/*
 * Shows a count taken from a "hello count" attachment in one text view. It accepts either an
 * IMMessage, whose attachment is read directly, or a V2TIMMessage, whose custom data is parsed
 * into the attachment. refresh stores the message in the message field and then runs setContent,
 * which reads that field.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.nim.chatroom.module.HelloCountAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MsgViewHolderHelloCount extends TViewHolder {

    private TextView mTv;

    /**
     * Current item, set by refresh. It is either an IMMessage or a V2TIMMessage.
     */
    Object message;

    public MsgViewHolderHelloCount(View itemView)  {
        super(itemView);
        initView();
    }

    private void initView() {
        mTv = itemView.findViewById(R.id.tv);
    }

    private void setContent(){
        try {
            HelloCountAttachment attachment;
            if (message instanceof IMMessage){
                attachment = (HelloCountAttachment) ((IMMessage) message).getAttachment();
            }else {
                // Any non-IMMessage is cast to V2TIMMessage, and its custom bytes are decoded as
                // UTF-8 text and then parsed.
                String content = new String(((V2TIMMessage) message).getCustomElem().getData(), StandardCharsets.UTF_8);
                CustomAttachParser customAttachParser = new CustomAttachParser();
                attachment = (HelloCountAttachment) customAttachParser.parse(content);
            }
            // The "${count}" placeholder is filled with helloCount. For example, 3 gives "…3…".
            // Any exception clears the text.
            mTv.setText(context.getString(R.string.message_hello_count).replace("${count}",""+attachment.helloCount));

        }catch (Exception e){
            e.printStackTrace();
            mTv.setText("");
        }
    }

    @Override
    public void refresh(Object data) {
        message = data;
        setContent();
    }

}
