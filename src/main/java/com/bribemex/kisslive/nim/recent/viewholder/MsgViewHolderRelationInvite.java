/*
 * Binds a relation-invite chat message, held as a plain Object that is either a Tencent
 * V2TIMMessage or a NetEase IMMessage, into one row of the message list. refresh stores the item,
 * then, only for received messages, shows the root and fills the avatar, the time label and the
 * invite view in that order. Sent messages hide the whole root and bind nothing. Every helper
 * reads the shared message field and picks sides through isReceivedMessage, so refresh must set
 * the field before any of them runs.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.ui.view.P2PRelationInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderRelationInvite extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    /**
     * Item being shown, set by refresh; any value that is not a V2TIMMessage is treated as an
     * IMMessage.
     */
    Object message;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PRelationInviteView mInviteView;
    private ConstraintLayout mRoot;
    /**
     * When true, the avatar gets no click listener, so tapping it does not open a profile.
     */
    private boolean isInRoom;
    public MsgViewHolderRelationInvite(View itemView, boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    private void initView() {
        mRoot = itemView.findViewById(R.id.root);
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(R.id.time);
        mLlGfitGroup = itemView.findViewById(R.id.ll_gift_group);
        mInviteView = itemView.findViewById(R.id.inviteView);

    }

    /**
     * Aligns the invite group to the start for received messages and to the end for sent ones,
     * then passes the message and its direction to the invite view; the null checks let the holder
     * bind layouts that lack either view.
     */
    private void setContent() {
        if (mLlGfitGroup != null) {
            mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        }
        if (mInviteView != null && message != null) {
            mInviteView.setMessage(message, isReceivedMessage());
        }
    }

    /**
     * Shows the left avatar for received messages and the right one for sent ones, hiding the
     * other, then looks up the account asynchronously: the sender's id for a received message, the
     * logged-in user's id for a sent one.
     */
    private void setHeadImageView() {
        final boolean isReceivedMsg = isReceivedMessage();
        AvatarView view = isReceivedMsg ? mAvLeft : mAvRight;
        AvatarView goneView = isReceivedMsg ? mAvRight : mAvLeft;
        goneView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        String accId = "";
        if (message instanceof V2TIMMessage) {
            accId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : ((UserAccountProvider.instance()).getUserId());
        } else {
            accId = isReceivedMessage() ? ((IMMessage)message).getFromAccount() : ((UserAccountProvider.instance()).getUserId());
        }
        AvatarView finalView = view;
        // The result is read as a TimUserInfoBean or a NimUserInfo; any other type leaves id and
        // avatar as empty strings, and a null result leaves the avatar and its click handling
        // unchanged.
        ImUserInfoManager.INSTANCE.getUserInfo(accId, object -> {
            if (object != null) {
                String userId = "";
                String avatar = "";
                if (object instanceof TimUserInfoBean) {
                    userId = ((TimUserInfoBean) object).getUserId();
                    avatar = ((TimUserInfoBean) object).getFaceUrl();
                }
                if (object instanceof NimUserInfo) {
                    userId = ((NimUserInfo) object).getAccount();
                    avatar = ((NimUserInfo) object).getAvatar();
                }

                finalView.updateAvatar(avatar);
                if (!isInRoom) {
                    String finalUserId = userId;
                    finalView.setOnClickListener(view1 -> {
                        // Own id and the fixed id 10009903 are excluded; any other id opens the
                        // profile and then reports the click through AppApi.uploadBehavior.
                        if (!TextUtils.equals(finalUserId, UserAccountProvider.instance().getUserId()) && !TextUtils.equals(finalUserId, "10009903")) {
                            Navigator.navToProfile(context, finalUserId);
                            AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                        }
                    });
                }
            }
        });
    }


    /**
     * Acts only when the adapter is a MsgAdapter, which decides per message whether a time label
     * is shown; with any other adapter the label keeps whatever visibility it had before.
     */
    private void setTimeTextView() {
        if (getAdapter() instanceof MsgAdapter) {
            if (((MsgAdapter) getAdapter()).needShowTime(message)) {
                if(message instanceof IMMessage){
                    mTvTime.setVisibility(View.VISIBLE);
                    String time = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                    mTvTime.setText(time);
                }

                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long timestamp = ((V2TIMMessage) message).getTimestamp();
                    // Digit count picks the unit: 1234567890 has 10 digits and becomes
                    // 1234567890000 ms, while a 13-digit value is passed on unchanged.
                    int len = String.valueOf(timestamp).length();
                    // a 10-digit timestamp is in seconds, convert to milliseconds
                    if(len ==10){
                        timestamp = timestamp*1000;
                    }
                    String time = TimeUtil.getTimeShowString(timestamp, false);
                    mTvTime.setText(time);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tencent messages count as received when isSelf is false; NetEase messages count as received
     * when their direction is In.
     */
    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        }
        return ((IMMessage) message).getDirect() == MsgDirectionEnum.In;
    }

    @Override
    public void refresh(Object item) {
        this.message = item;
        boolean receivedMessage = isReceivedMessage();
        // Only received invites are drawn here; a sent invite collapses the root so the row takes
        // no space.
        if (receivedMessage) {
            if (mRoot != null)
                mRoot.setVisibility(View.VISIBLE);
            setHeadImageView();
            setTimeTextView();
            setContent();
        } else {
            if (mRoot != null)
                mRoot.setVisibility(View.GONE);
        }
    }
}
