/*
 * Binds one chat-list row for a store give-away custom message. The message can be a Tencent
 * V2TIMMessage or a NetEase IMMessage. refresh stores the message and then runs three steps in
 * order: it picks and loads the avatar, shows or hides the timestamp, and hands the message to the
 * give-away view. Every step branches on the same stored message field. isReceivedMessage decides
 * the side: received messages use the left avatar and start-aligned content, and sent ones use the
 * right avatar and end-aligned content.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.nim.chatroom.module.P2PStoreGiveAwayAttachment;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.ui.view.P2PStoreGiveAwayView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MsgViewHolderStoreGiveAway extends TViewHolder {
    private AvatarView mAvLeft;
    /**
     * Must be a V2TIMMessage or an IMMessage, because every type that is not V2TIMMessage is cast
     * to IMMessage.
     */
    Object message;
    private AvatarView mAvRight;
    private LinearLayout mLlGfitGroup;
    private P2PStoreGiveAwayView mInviteView;
    private TextView mTvTime;
    /**
     * When true, the avatar gets no click handler, so tapping it opens no profile. The
     * one-argument constructor leaves it false.
     */
    private boolean isInRoom;

    public MsgViewHolderStoreGiveAway(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderStoreGiveAway(View itemView, boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mLlGfitGroup = itemView.findViewById(R.id.ll_gift_group);
        mInviteView = itemView.findViewById(R.id.inviteView);
    }

    private void setContent() {
        P2PStoreGiveAwayAttachment attachment;
        // Tencent messages carry the attachment as UTF-8 bytes in the custom element, so they are
        // parsed here. NetEase messages already hold a parsed attachment.
        if (message instanceof V2TIMMessage) {
            attachment = (P2PStoreGiveAwayAttachment) new CustomAttachParser().parse(new String(((V2TIMMessage)message).getCustomElem().getData(), StandardCharsets.UTF_8));
        } else {
            attachment =  (P2PStoreGiveAwayAttachment) ((IMMessage)message).getAttachment();
        }
        // The attachment is only checked for presence. The give-away view receives the raw message
        // and the direction, not the parsed attachment.
        if (attachment != null) {
            mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
            mInviteView.setMessage(message, isReceivedMessage());
        }
    }

    private void setHeadImageView() {
        // This local variable names whichever avatar is shown: the left one for received messages
        // and the right one for sent ones. The other avatar is hidden just below.
        AvatarView mAvLeft;
        if (isReceivedMessage()) {
            mAvLeft = this.mAvLeft;
        } else {
            mAvLeft = this.mAvRight;
        }
        (isReceivedMessage() ? this.mAvRight : this.mAvLeft).setVisibility(View.GONE);
        mAvLeft.setVisibility(View.VISIBLE);
        String imUserId;
        if (message instanceof V2TIMMessage) {
            // Received messages show the peer's avatar, and sent ones look up the logged-in user's
            // own id.
            imUserId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            imUserId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }

        // The callback may get a TimUserInfoBean or a NimUserInfo. For any other type, userId and
        // imgUrl stay empty strings, and a null result changes nothing.
        ImUserInfoManager.INSTANCE.getUserInfo(imUserId, userInfo -> {
            if (null != userInfo) {
                String userId = "", imgUrl = "";
                if (userInfo instanceof TimUserInfoBean) {
                    TimUserInfoBean timUserInfoBean = (TimUserInfoBean) userInfo;
                    userId = timUserInfoBean.getUserId();
                    imgUrl = timUserInfoBean.getFaceUrl();
                }

                if (userInfo instanceof NimUserInfo) {
                    NimUserInfo nimUserInfo = (NimUserInfo) userInfo;
                    userId = nimUserInfo.getAccount();
                    imgUrl = nimUserInfo.getAvatar();
                }
                mAvLeft.updateAvatar(imgUrl);
                if (!isInRoom) {
                    String finalUserId = userId;
                    mAvLeft.setOnClickListener(v -> {
                        // Tapping opens the profile and logs a behaviour event, except when the id
                        // is the current user's own or equals 10009903.
                        if (!(TextUtils.equals(finalUserId, UserAccountProvider.instance().getUserId()) || TextUtils.equals(finalUserId, "10009903"))) {
                            Navigator.navToProfile(context, finalUserId);
                            AppApi.uploadBehavior("消息",null,"点击","一对一消息","个人资料页","点击头像");
                        }
                    });
                }
            }
        });
    }

    private void setTimeTextView() {
        if (getAdapter() instanceof MsgAdapter) {
            // The adapter decides per message whether the time is shown. If the adapter is not a
            // MsgAdapter, the time view keeps its previous state.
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

    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        }
        return ((IMMessage)message).getDirect() == MsgDirectionEnum.In;
    }

    @Override
    public void refresh(Object message) {
        // The field must be set first, because every helper below reads it instead of taking a
        // parameter.
        this.message = message;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }
}
