/*
 * Binds a game-invite chat message, held as an Object that is a Tencent V2TIMMessage or a NetEase
 * IMMessage, into a message-list row. refresh saves the item and then fills the avatar, the time
 * label and the invite view in turn, for sent and received messages alike. The helpers share the
 * message field and rely on isReceivedMessage to place content on the left or right, so refresh
 * sets the field first.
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
import com.bribemex.kisslive.ui.view.P2PSUDGamesInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderSUDGameInvite extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    /**
     * Item bound by refresh; anything other than a V2TIMMessage must be an IMMessage.
     */
    Object message;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PSUDGamesInviteView mInviteView;
    /**
     * True suppresses the avatar's click-through to a profile page.
     */
    private boolean isInRoom;
    private int sudGameType;

    /**
     * Package-private, so only code in this package creates it; stores the room flag and game type
     * before looking up the child views.
     */
    MsgViewHolderSUDGameInvite(View itemView, boolean isInRoom, int sudGameType) {
        super(itemView);
        this.isInRoom = isInRoom;
        this.sudGameType = sudGameType;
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
     * Needs both ll_gift_group and inviteView in the layout, since neither is null-checked;
     * gravity is start for received and end for sent messages.
     */
    private void setContent() {
        mLlGfitGroup.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        mInviteView.setMessage(message, isReceivedMessage());
    }

    /**
     * Picks the left avatar for received messages and the right one for sent ones, hides the
     * other, and loads info for the sender or for the logged-in user respectively.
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
        // Callback may arrive later; TimUserInfoBean and NimUserInfo results are mapped to id and
        // avatar, and a null result changes nothing.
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
                        // Tapping opens the profile and logs the action via AppApi.uploadBehavior,
                        // except for the current user's own id and id 10009903.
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
     * Without a MsgAdapter nothing happens; otherwise its needShowTime either shows a formatted
     * time or hides the label.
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
                    // Length 10 means seconds, so for example 1234567890 becomes 1234567890000;
                    // other lengths are used as they are.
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
     * Direction comes from isSelf for Tencent messages and from getDirect being In for NetEase
     * ones.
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

}
