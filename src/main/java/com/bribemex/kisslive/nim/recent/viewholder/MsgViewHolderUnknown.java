/*
 * Binds a chat row for a message type that has no dedicated layout, accepting either a
 * V2TIMMessage or an IMMessage. refresh stores the message, then sets the avatar, the time label
 * and the text bubble. Each of these steps asks isReceivedMessage whether to use the left views
 * for a received message or the right views for a sent one. Avatar data arrives through an
 * ImUserInfoManager callback, and the owning MsgAdapter decides whether the time label shows.
 * getDisplayText returns the message text and masks sensitive words only in received messages.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderUnknown extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvRight;
    private TextView mTvLeft;
    private TextView mTvTime;
    Object message;
    /**
     * Boxed, so it can be null as well as true or false; only TRUE stops the avatar from linking
     * to a profile.
     */
    private Boolean isInRoom;

    public MsgViewHolderUnknown(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderUnknown(View itemView, Boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvLeft = itemView.findViewById(R.id.tv_left);
        mTvRight = itemView.findViewById(R.id.tv_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
    }

    private void setContent() {
        // Only visibility is switched here: the bubble on the sender's side is shown and the other
        // is hidden, with both set on every refresh of a reused row.
        TextView visibleText = isReceivedMessage() ? mTvLeft : mTvRight;
        TextView goneText = isReceivedMessage() ? mTvRight : mTvLeft;
        visibleText.setVisibility(View.VISIBLE);
        goneText.setVisibility(View.GONE);
    }

    private void setHeadImageView() {
        // One avatar is shown and the other is hidden, matching the bubble side chosen in
        // setContent.
        AvatarView visibleAvatar = isReceivedMessage() ? mAvLeft : mAvRight;
        AvatarView goneAvatar = isReceivedMessage() ? mAvRight : mAvLeft;
        visibleAvatar.setVisibility(View.VISIBLE);
        goneAvatar.setVisibility(View.GONE);
        String userId;
        // A received message uses the sender's id for the lookup; a sent one uses the signed-in
        // user's id.
        if (message instanceof V2TIMMessage) {
            userId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            userId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }
        AvatarView finalVisibleAvatar = visibleAvatar;
        ImUserInfoManager.INSTANCE.getUserInfo(userId, object->{
            // A null result leaves the avatar image and any earlier listener unchanged.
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
            // isInRoom stays null when built with the single-argument constructor
            if (!Boolean.TRUE.equals(isInRoom)) {
                String accountId = id;
                finalVisibleAvatar.setOnClickListener(v -> {
                    // Clicks on the user's own avatar or on the fixed account id are ignored; any
                    // other click opens the profile and records the tap through uploadBehavior.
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
        // Only a MsgAdapter can decide whether time shows; with any other adapter the label is
        // left alone.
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
                // A 10-digit value is read as seconds and multiplied by 1000, so 1000000000
                // becomes 1000000000000; a 13-digit millisecond value is used as is.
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

    protected String getDisplayText() {
        String text;
        if (message instanceof V2TIMMessage) {
            // V2TIMMessage text is read from its text element, and IMMessage text from its
            // content.
            text = ((V2TIMMessage) message).getTextElem().getText();
        } else {
            text = ((IMMessage) message).getContent();
        }
        // Sent text is returned unchanged; received text is passed through SensitiveFilter before
        // it is displayed.
        if (!isReceivedMessage()) {
            return text;
        }
        return SensitiveFilter.getInstance().replaceSensitiveWord(text, 2, "*", "3");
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
        // The message must be stored before the three steps run, because each of them reads it.
        this.message = o;
        setHeadImageView();
        setTimeTextView();
        setContent();
    }
}
