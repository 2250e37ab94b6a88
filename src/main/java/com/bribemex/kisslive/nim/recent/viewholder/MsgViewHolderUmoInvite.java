/*
 * Binds one chat row that shows an invite card, for either a V2TIMMessage or an IMMessage. refresh
 * stores the message and then runs the avatar, time and content steps. Each step calls
 * isReceivedMessage to choose left placement for received messages or right placement for sent
 * ones. The avatar is filled by an ImUserInfoManager callback, and the time label appears only
 * when the owning MsgAdapter asks for it.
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
import com.bribemex.kisslive.ui.view.P2PUmoInviteView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderUmoInvite extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime;
    private LinearLayout mLlGfitGroup;
    private P2PUmoInviteView mInviteView;
    /**
     * Current message, replaced on each refresh; every helper reads it, so it must be a
     * V2TIMMessage or IMMessage before they run.
     */
    Object message;
    /**
     * When true, the avatar gets no click handler that opens a profile; the one-argument
     * constructor leaves it false.
     */
    private boolean isInRoom;

    public MsgViewHolderUmoInvite(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderUmoInvite(View itemView, boolean isInRoom) {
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
        // Received messages align to the start and sent ones to the end, so the card sits on the
        // same side as the visible avatar.
        int messageLayout = isReceivedMessage() ? Gravity.START : Gravity.END;
        mLlGfitGroup.setGravity(messageLayout);
        mInviteView.setMessage(message, isReceivedMessage());
    }

    private void setHeadImageView() {
        // Exactly one of the two avatars is shown, and both visibilities are set every time so a
        // reused row does not keep the previous message's side.
        AvatarView visibleAvatar = isReceivedMessage() ? mAvLeft : mAvRight;
        AvatarView goneAvatar = isReceivedMessage() ? mAvRight : mAvLeft;
        visibleAvatar.setVisibility(View.VISIBLE);
        goneAvatar.setVisibility(View.GONE);
        String userId;
        // A received message looks up the sender's id; a sent one uses the signed-in user's own
        // id.
        if (message instanceof V2TIMMessage) {
            userId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            userId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }
        AvatarView finalVisibleAvatar = visibleAvatar;
        ImUserInfoManager.INSTANCE.getUserInfo(userId, object->{
            // With no user info, the avatar image and any earlier click listener are left as they
            // were.
            if (object == null) {
                return;
            }
            String id = "";
            String avatar = "";
            if (object instanceof TimUserInfoBean) {
                id = ((TimUserInfoBean) object).getUserId();
                avatar = ((TimUserInfoBean) object).getFaceUrl();
            }
            if (object instanceof NimUserInfo) {
                id = ((NimUserInfo) object).getAccount();
                avatar = ((NimUserInfo) object).getAvatar();
            }
            finalVisibleAvatar.updateAvatar(avatar);
            if (!isInRoom) {
                String accountId = id;
                finalVisibleAvatar.setOnClickListener(v -> {
                    // Clicks on the user's own avatar or on the fixed account id do nothing; any
                    // other click opens that profile and is reported through uploadBehavior.
                    if (TextUtils.equals(accountId, UserAccountProvider.instance().getUserId()) ||
                            TextUtils.equals(accountId, "10009903")) {
                        return;
                    }
                    Navigator.navToProfile(context, accountId);
                    AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                });
            }
        });
    }

    private void setTimeTextView() {
        // Without a MsgAdapter there is no rule for showing time, so the label keeps whatever
        // visibility it already had.
        if (!(getAdapter() instanceof MsgAdapter)) {
            return;
        }
        MsgAdapter adapter = (MsgAdapter) getAdapter();
        boolean needShow = adapter.needShowTime(message);
        if (needShow) {
            if (message instanceof IMMessage) {
                mTvTime.setVisibility(View.VISIBLE);
                String timeString = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                mTvTime.setText(timeString);
            }
            if (message instanceof V2TIMMessage) {
                mTvTime.setVisibility(View.VISIBLE);
                long timestamp = ((V2TIMMessage) message).getTimestamp();
                // A 10-digit value is taken as seconds and scaled to milliseconds, so 1234567890
                // becomes 1234567890000; longer values pass through unchanged.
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

    protected boolean isReceivedMessage() {
        // Any message that is not a V2TIMMessage is cast to IMMessage, so only these two types are
        // accepted.
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        } else {
            return ((IMMessage) message).getDirect() == MsgDirectionEnum.In;
        }
    }

    @Override
    public void refresh(Object o) {
        // The message is stored first because all three steps below read it.
        this.message = o;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }
}
