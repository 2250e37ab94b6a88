/*
 * Binds a Baloot invite message, either a NIM IMMessage or a Tencent V2TIMMessage, to a chat row.
 * refresh stores the message, then sets the sender's avatar and the time label when MsgAdapter
 * asks for one. It also aligns the invite group, and P2PBalootInviteView renders the invite
 * itself. Every step takes its direction from isReceivedMessage, which reads the stored message,
 * so refresh must set it first.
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
import com.bribemex.kisslive.ui.view.P2PBalootInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderBalootInvite extends TViewHolder {

    /**
     * When true, avatar taps do not navigate to a profile.
     */
    private boolean isInRoom;
    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime; //消息时间
    private LinearLayout mLlGfitGroup;
    private P2PBalootInviteView mInviteView;
    /**
     * Set by refresh and read by every helper.
     */
    Object message;

    public MsgViewHolderBalootInvite(View view) {
        super(view);
        initView();
    }

    public MsgViewHolderBalootInvite(View view, boolean isInRoom) {
        super(view);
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

    @Override
    public void refresh(Object messageObject) {
        message = messageObject;

        setHeadImageView();

        setTimeTextView();

        setContent();
    }

    private void setContent() {
        // Received invites align to the start and sent ones to the end. The invite view gets the
        // same direction flag.
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        mInviteView.setMessage(message, isReceivedMessage());
    }

    private void setTimeTextView() {
        // Under any other adapter type the time label is left untouched.
        if (getAdapter() instanceof MsgAdapter) {
            if (((MsgAdapter) getAdapter()).needShowTime(message)) {
                if (message instanceof IMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    String timeString = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                    mTvTime.setText(timeString);
                }

                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long timestamp = ((V2TIMMessage) message).getTimestamp();
                    // A 10-digit TIM timestamp is taken as seconds and multiplied by 1000. Other
                    // lengths pass through unchanged.
                    if (String.valueOf(timestamp).length() == 10) {
                        timestamp = timestamp * 1000;
                    }

                    String timeString = TimeUtil.getTimeShowString(timestamp, false);
                    mTvTime.setText(timeString);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }


    private void setHeadImageView() {
        AvatarView view;
        // Received messages use the left avatar and sent ones the right, and the other avatar is
        // hidden. The sender id is the message's own for received messages and the logged-in
        // user's for sent ones.
        if (isReceivedMessage()) {
            view = mAvLeft;
        } else {
            view = mAvRight;
        }

        AvatarView other = isReceivedMessage() ? mAvRight : mAvLeft;
        other.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        String fromId = message instanceof V2TIMMessage ? (isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId()) : (isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId());

        ImUserInfoManager.INSTANCE.getUserInfo(fromId, userInfoBean -> {

            // A null bean leaves the avatar as it was. The id and URL come from whichever bean
            // type arrives.
            if(userInfoBean != null){

                String imId = "";
                String usrUrl = "";

                if (userInfoBean instanceof TimUserInfoBean) {
                    imId = ((TimUserInfoBean) userInfoBean).getUserId();
                    usrUrl = ((TimUserInfoBean) userInfoBean).getFaceUrl();

                }

                if (userInfoBean instanceof NimUserInfo) {
                    imId = ((NimUserInfo) userInfoBean).getAccount();
                    usrUrl = ((NimUserInfo) userInfoBean).getAvatar();
                }

                view.updateAvatar(usrUrl);

                // Outside a room, a tap opens the profile and logs a behavior event. The user's
                // own id and one hard-coded id are skipped.
                if(!isInRoom) {

                    String finalImId = imId;

                    view.setOnClickListener(v -> {

                        if(!TextUtils.equals(finalImId, UserAccountProvider.instance().getUserId())
                                &&!TextUtils.equals(finalImId,"10009903")){
                            Navigator.navToProfile(context, finalImId);
                            AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                        }
                    });
                }
            }
        });
    }

    protected boolean isReceivedMessage() {
        // TIM messages are received when not isSelf. Any other message is cast to IMMessage and
        // counts as received only for direction In.
        return message instanceof V2TIMMessage ? (!((V2TIMMessage) message).isSelf()) : ((IMMessage) message).getDirect() != MsgDirectionEnum.In ? false : true;
    }
}
