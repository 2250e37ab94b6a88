/*
 * Binds a room-invite chat message, either a Tencent V2TIMMessage or a NetEase IMMessage kept as a
 * plain Object, into a message-list row. refresh stores the item and then always fills the avatar,
 * the time label and the invite view, for both sent and received messages. Each helper reads the
 * shared message field and uses isReceivedMessage to choose left or right placement, so the field
 * must be set before they run.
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
import com.bribemex.kisslive.ui.view.P2PRoomInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderRoomInvite extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    /**
     * Current item, assigned by refresh before any binding step.
     */
    Object message;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PRoomInviteView mInviteView;
    /**
     * Stays false when the single-argument constructor is used, so avatar clicks then open
     * profiles.
     */
    private boolean isInRoom;
    /**
     * Leaves isInRoom at false; the two-argument constructor below sets it.
     */
    public MsgViewHolderRoomInvite(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(R.id.time);
        mLlGfitGroup = itemView.findViewById(R.id.ll_gift_group);
        mInviteView = itemView.findViewById(R.id.inviteView);

    }

    /**
     * Unlike a null-guarded binding, this dereferences both views directly, so the layout must
     * contain ll_gift_group and inviteView.
     */
    private void setContent() {
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        mInviteView.setMessage(message, isReceivedMessage());
    }

    /**
     * Received messages show the sender's avatar on the left; sent ones show the logged-in user's
     * avatar on the right, and the unused side is hidden.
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
        // Lookup is asynchronous; the callback maps a TimUserInfoBean or a NimUserInfo to an id
        // and avatar URL and does nothing on a null result.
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
                        // Clicks on the user's own avatar or on id 10009903 do nothing; other ids
                        // open the profile page and log the tap through AppApi.uploadBehavior.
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
     * Works only when the adapter is a MsgAdapter, whose needShowTime decides whether this row
     * carries a time label.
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
                    // A 10-digit Tencent timestamp is taken as seconds: 1234567890 turns into
                    // 1234567890000 before formatting.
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
     * Any item that is not a V2TIMMessage is cast to IMMessage and counts as received when its
     * direction is In.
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
        setHeadImageView();
        setTimeTextView();
        setContent();
    }

    /**
     * Lets the creator mark the row as shown inside a room, which disables the avatar's profile
     * link.
     */
    public MsgViewHolderRoomInvite(View itemView, boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }
}
