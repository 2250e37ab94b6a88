/*
 * Renders one Ludo invite chat row from either a Tencent V2TIMMessage or a NetEase IMMessage, both
 * kept in the untyped message field. refresh stores the message, then fills the avatar, the time
 * label and the invite card; each step reads that field and asks isReceivedMessage which side to
 * use. The avatar is looked up asynchronously through ImUserInfoManager, and the callback applies
 * its result only if the holder still shows the same message. Profile clicks are wired only when
 * the holder was not built for a chat inside a room.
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
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.ui.view.P2PLudoInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderLudoInvite extends TViewHolder {
    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PLudoInviteView mInviteView;
    /**
     * Holds either a V2TIMMessage or an IMMessage; any other non-null type reaches the IMMessage
     * casts and throws ClassCastException.
     */
    Object message;
    /**
     * Stays false with the one-argument constructor, so those rows get clickable avatars.
     */
    private boolean isInRoom; //是否是房间里面的私聊
    public MsgViewHolderLudoInvite(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mLlGfitGroup = itemView.findViewById(R.id.ll_gift_group);
        mInviteView = itemView.findViewById(R.id.inviteView);
    }

    private void setContent(){
        // Received rows align to the start and sent rows to the end, the same side
        // setHeadImageView picks for the avatar.
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        mInviteView.setMessage(message,isReceivedMessage());
    }

    private void setHeadImageView() {
        AvatarView avatarView = isReceivedMessage() ? mAvLeft : mAvRight;
        (isReceivedMessage() ? mAvRight : mAvLeft).setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        String senderId = "";
        if (message instanceof V2TIMMessage) {
            // For a sent message the sender is always the logged-in user, so the local account ID
            // is used rather than a message field.
            senderId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            senderId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }
        String finalSenderId = senderId;
        // Captures the message bound now; the callback compares it with the field, so a row
        // rebound before the lookup returns ignores the stale profile.
        Object boundMessage = message;
        // Clears the previous listener and image first so a recycled row shows no old face or
        // click target while the lookup is pending.
        avatarView.setOnClickListener(null);
        avatarView.updateAvatar("");
        ImUserInfoManager.INSTANCE.getUserInfo(finalSenderId,nimUserInfo -> {
            if (nimUserInfo != null && boundMessage == message) {
                String headerUrl = "";
                String infoUserId = "";
                // The callback may deliver a Tencent or a NetEase profile; an object of neither
                // type leaves the ID and URL empty.
                if (nimUserInfo instanceof TimUserInfoBean) {
                    infoUserId = ((TimUserInfoBean) nimUserInfo).getUserId();
                    headerUrl = ((TimUserInfoBean) nimUserInfo).getFaceUrl();
                }
                if (nimUserInfo instanceof NimUserInfo) {
                    infoUserId = ((NimUserInfo) nimUserInfo).getAccount();
                    headerUrl = ((NimUserInfo) nimUserInfo).getAvatar();
                }
                avatarView.updateAvatar(headerUrl);
                if (!isInRoom) {
                    String profileUserId = infoUserId;
                    avatarView.setOnClickListener(v -> {
                        // Tapping does nothing for the current user's own avatar or for the ID
                        // 10009903.
                        if (!TextUtils.equals(profileUserId, UserAccountProvider.instance().getUserId()) && !TextUtils.equals(profileUserId, "10009903")) {
                            Navigator.navToProfile(context, profileUserId);
                            AppApi.uploadBehavior("消息", null, "点击", "一对一消息",
                                    "个人资料页", "点击头像");
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置时间文本控件
     */
    private void setTimeTextView() {
        MsgAdapter msgAdapter = null;
        if (getAdapter() instanceof MsgAdapter) {
            msgAdapter = (MsgAdapter) getAdapter();
        } else {
            // Without a MsgAdapter there is no rule for when to show times, so the label keeps
            // whatever state it had.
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
                // A 10-digit value is seconds and is scaled to milliseconds, e.g. 1700000000
                // becomes 1700000000000; a 13-digit millisecond value passes unchanged.
                if (String.valueOf(timeMills).length() == 10) {
                    timeMills = timeMills * 1000;
                }
                String timeString = TimeUtil.getTimeShowString(timeMills, false);
                mTvTime.setText(timeString);
            }
        } else {
            mTvTime.setVisibility(View.GONE);
        }
    }

    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        }
        // An IMMessage counts as received only when its direction is In; every other direction is
        // treated as sent.
        return ((IMMessage) message).getDirect() != MsgDirectionEnum.In ? false : true;
    }

    @Override
    public void refresh(Object msg) {
        // Must be assigned first because all three setters read the field.
        message = msg;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }

    public MsgViewHolderLudoInvite(View itemView,boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }
}
