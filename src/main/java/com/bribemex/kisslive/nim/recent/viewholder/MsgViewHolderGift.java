/*
 * Displays a one-to-one gift message as a row aligned by direction, from either a Tencent
 * V2TIMMessage or a NetEase IMMessage. refresh keeps the message and then fills, in order, the
 * sender avatar, the conditional timestamp and the P2PGiftMessageView. Left and right placement of
 * all three follows isReceivedMessage on the stored message. When isInRoom is true, the avatar is
 * not made clickable.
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
import com.bribemex.kisslive.ui.view.P2PGiftMessageView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

class MsgViewHolderGift extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PGiftMessageView mGiftView;
    /**
     * Holds the latest bound message. Non-V2TIMMessage values are cast to IMMessage, so only those
     * two types work.
     */
    Object message;
    /**
     * Boxed flag, set only by the two-argument constructor. When true, no avatar click listener is
     * installed.
     */
    private Boolean isInRoom;

    public MsgViewHolderGift(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderGift(View itemView, boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mLlGfitGroup = itemView.findViewById(R.id.ll_gift_group);
        mGiftView = itemView.findViewById(R.id.giftview);
    }

    private void setContent() {
        // Incoming gifts align to the start edge and outgoing gifts to the end edge.
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        // The gift view gets the message and its direction in two separate calls, so both must be
        // made on every refresh.
        mGiftView.setP2PMessage(message);
        mGiftView.setReceived(isReceivedMessage());
    }

    private void setHeadImageView() {
        // Picks the avatar slot on the message's side and hides the other one. Both are reset
        // because recycled rows may have shown the opposite direction.
        AvatarView showHeaderView = isReceivedMessage() ? mAvLeft : mAvRight;
        AvatarView hideHeaderView = isReceivedMessage() ? mAvRight : mAvLeft;
        hideHeaderView.setVisibility(View.GONE);
        showHeaderView.setVisibility(View.VISIBLE);
        String fromAccount = null;
        if (message instanceof V2TIMMessage) {
            fromAccount = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            // A sent message shows the local user's avatar, whose id comes from
            // UserAccountProvider instead of the message.
            fromAccount = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }
        final AvatarView imageView = showHeaderView;
        // The avatar is drawn into the slot captured before the lookup. A result that is neither
        // TimUserInfoBean nor NimUserInfo leaves the URL and id as empty strings.
        ImUserInfoManager.INSTANCE.getUserInfo(fromAccount, o -> {
            if (o != null) {
                String userId = "";
                String headerImg = "";
                if (o instanceof TimUserInfoBean) {
                    userId = ((TimUserInfoBean) o).getUserId();
                    headerImg = ((TimUserInfoBean) o).getFaceUrl();
                }
                if (o instanceof NimUserInfo) {
                    userId = ((NimUserInfo) o).getAccount();
                    headerImg = ((NimUserInfo) o).getAvatar();
                }
                imageView.updateAvatar(headerImg);
                if (!isInRoom) {
                    String finalUserId = userId;
                    imageView.setOnClickListener(v -> {
                        // Taps are ignored for the user's own avatar and for the hard-coded id.
                        // Any other id opens the profile and sends a click event through
                        // AppApi.uploadBehavior.
                        if (!TextUtils.equals(finalUserId, UserAccountProvider.instance().getUserId())) {
                            if (!TextUtils.equals(finalUserId, "10009903")) {
                                Navigator.navToProfile(context, finalUserId);
                                AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                            }

                        }
                    });
                }
            }
        });
    }

    private void setTimeTextView() {
        // Nothing is changed unless the adapter is a MsgAdapter, whose needShowTime decides
        // visibility.
        if (getAdapter() instanceof MsgAdapter) {
            if (((MsgAdapter) getAdapter()).needShowTime(message)) {
                if (message instanceof IMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    String timeString = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                    mTvTime.setText(timeString);
                }

                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long time = ((V2TIMMessage) message).getTimestamp();
                    // A 10-digit timestamp is seconds and becomes milliseconds, e.g. 1234567890
                    // gives 1234567890000. Longer values are used as they are.
                    if (String.valueOf(time).length() == 10) {
                        time = time * 1000;
                    }

                    String timeString = TimeUtil.getTimeShowString(time, false);
                    mTvTime.setText(timeString);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 是否收到的消息，左侧直接朋友，右侧是自己
     */
    protected boolean isReceivedMessage() {
        // Tencent messages are incoming when not sent by self. NetEase messages are incoming when
        // their direction is In.
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        } else {
            return ((IMMessage) message).getDirect() == MsgDirectionEnum.In;
        }

    }

    @Override
    public void refresh(Object msg) {
        // Must be assigned before the setters, since they all read it.
        this.message = msg;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }


}
