/*
 * Draws a row for the newer Ludo invite card, accepting a Tencent V2TIMMessage or a NetEase
 * IMMessage stored in the untyped message field. refresh binds the message, then sets the avatar,
 * the time label and the P2PNewLudoInviteView content, each step using isReceivedMessage to pick
 * left or right. The sender's profile is fetched asynchronously from ImUserInfoManager and its
 * avatar URL is applied when it arrives. The isInRoom flag given at construction decides whether
 * tapping the avatar opens a profile page.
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
import com.bribemex.kisslive.ui.view.P2PNewLudoInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderNewLudoInvite extends TViewHolder {
    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PNewLudoInviteView mInviteView;
    /**
     * Expected to be a V2TIMMessage or an IMMessage; other types end up in the IMMessage casts and
     * throw ClassCastException.
     */
    Object message;
    /**
     * Left false by the one-argument constructor, which makes avatars clickable.
     */
    private boolean isInRoom; //是否是房间里面的私聊
    public MsgViewHolderNewLudoInvite(View itemView) {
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
    //显示文本
    private void setContent(){
        // Start gravity for received messages and end gravity for sent ones keeps the card beside
        // the visible avatar.
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        mInviteView.setMessage(message,isReceivedMessage());
    }
    //渲染头像
    private void setHeadImageView() {
        AvatarView avatarView = isReceivedMessage() ? mAvLeft : mAvRight;
        (isReceivedMessage() ? mAvRight : mAvLeft).setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        String senderId = "";
        if (message instanceof V2TIMMessage) {
            // A sent message's author is the local account, so its ID comes from
            // UserAccountProvider instead of the message.
            senderId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            senderId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }
        String finalSenderId = senderId;
        // The lambda runs whenever the lookup completes and writes to the avatar captured for this
        // bind.
        ImUserInfoManager.INSTANCE.getUserInfo(finalSenderId, nimUserInfo -> {
            if (nimUserInfo != null) {
                String infoUserId = "";
                String headUrl = "";
                // Profiles arrive as either a Tencent or a NetEase type; for any other type both
                // strings stay empty.
                if (nimUserInfo instanceof TimUserInfoBean) {
                    infoUserId = ((TimUserInfoBean) nimUserInfo).getUserId();
                    headUrl = ((TimUserInfoBean) nimUserInfo).getFaceUrl();
                }
                if (nimUserInfo instanceof NimUserInfo) {
                    infoUserId = ((NimUserInfo) nimUserInfo).getAccount();
                    headUrl = ((NimUserInfo) nimUserInfo).getAvatar();
                }
                avatarView.updateAvatar(headUrl);
                if (!isInRoom) {
                    String profileUserId = infoUserId;
                    avatarView.setOnClickListener(v -> {
                        // No navigation for the user's own avatar or for the ID 10009903.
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
            // No MsgAdapter means no time rule, so the label is not touched.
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
                // For example 1700000000 becomes 1700000000000; a 13-digit value is already in
                // milliseconds.
                if (String.valueOf(timeMills).length() == 10) {//10位数，精确到秒
                    timeMills = timeMills * 1000;//转为毫秒
                }
                String timeString = TimeUtil.getTimeShowString(timeMills, false);
                mTvTime.setText(timeString);
            }
        } else {
            // The adapter decides spacing between timestamps; rows it skips hide the label.
            mTvTime.setVisibility(View.GONE);
        }
    }
    //判断消息是发送消息还是接受消息
    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage) {//判断消息是否是自己发的消息的
            return !((V2TIMMessage) message).isSelf();
        }
        // Only the In direction counts as received.
        return ((IMMessage) message).getDirect() != MsgDirectionEnum.In ? false : true;
    }

    @Override
    public void refresh(Object msg) {
        // Assigned before the setters since each reads this field.
        message = msg;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }

    public MsgViewHolderNewLudoInvite(View itemView, boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }
}
