/*
 * Binds one chat-list row for a plain text message, from either a Tencent V2TIMMessage or a
 * NetEase IMMessage. refresh stores the message and may show a debug tip. It then sets the avatar,
 * the timestamp and the text bubble in that order, and each step reads the shared message field.
 * isReceivedMessage picks the left or right views. getDisplayText supplies the text for both
 * display and copying, and masks sensitive words only in received messages. A long press copies
 * the text, or, for the user's own recent messages, opens a popup that offers copy and recall
 * through IMManager.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.SensitiveFilter;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.im.manager.RollbackMessageListener;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.session.helper.MessageHelper;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow;
import com.bribemex.kisslive.ui.widget.pop.IMOperatePop;
import com.bribemex.kisslive.util.MoonUtil;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.android.material.button.MaterialButton;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.lang.ref.WeakReference;

import com.app.hubert.guide.core.Controller;

import com.app.hubert.guide.model.HighlightOptions;

import com.app.hubert.guide.model.GuidePage;

public class MsgViewHolderText extends TViewHolder {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvTime;
    private TextView mDebugHistoryMsgTip;
    private ImageView failImg;
    /**
     * Must be a V2TIMMessage or an IMMessage, because any other type is cast to IMMessage.
     */
    Object message;
    private Controller controller;
    private GuidePage page;
    private HighlightOptions options;
    private MaterialButton resendButton;
    /**
     * A null value counts as not in a room, because setHeadImageView tests Boolean.TRUE.equals.
     */
    private Boolean isInRoom;

    public MsgViewHolderText(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderText(View itemView, Boolean isInRoom) {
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
        mDebugHistoryMsgTip = itemView.findViewById(R.id.debug_history_msg_tip);
        failImg = itemView.findViewById(R.id.fail_icon);
        resendButton = itemView.findViewById(R.id.resend_button);
    }

    /**
     * The local variable names the visible bubble: the left one for received messages and the
     * right one for sent ones. The opposite bubble is hidden.
     */
    private void setContent() {
        TextView mTvLeft;
        if (isReceivedMessage()) {
            mTvLeft = this.mTvLeft;
        } else {
            mTvLeft = this.mTvRight;
        }
        (isReceivedMessage() ? this.mTvRight : this.mTvLeft).setVisibility(View.GONE);
        mTvLeft.setVisibility(View.VISIBLE);
        // Emoji codes in the text are drawn as image spans aligned to the bottom of the line.
        MoonUtil.identifyFaceExpression(IMCache.getContext(), mTvLeft, getDisplayText(), ImageSpan.ALIGN_BOTTOM);
        if (message instanceof V2TIMMessage) {
            if (!isReceivedMessage()) {
                // The fail icon appears only for the user's own Tencent messages whose local
                // custom int is -1. Tapping it goes through showGuide to the adapter's event
                // listener. All other cases hide the icon explicitly.
                if (((V2TIMMessage) message).getLocalCustomInt() == -1) {
                    failImg.setVisibility(View.VISIBLE);
                    failImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGuide();
                        }
                    });
                } else {
                    failImg.setVisibility(View.GONE);
                }
            } else {
                failImg.setVisibility(View.GONE);
            }
        } else {
            failImg.setVisibility(View.GONE);
        }
        mTvLeft.setOnLongClickListener(view -> {
            // Received messages are copied at once, with no popup.
            if (isReceivedMessage()) {
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("Label",getDisplayText()));
                    TopLevelKt.toast(context.getResources().getString(R.string.copy_success));
                }
                return true;
            }
            final long messageTime;
            // Tencent timestamps are converted from seconds to milliseconds here. NetEase times
            // are used as they are.
            if (message instanceof V2TIMMessage){
                messageTime = ((V2TIMMessage) message).getTimestamp()*1000;
            }else{
                messageTime = (((IMMessage) message).getTime());
            }
            // Own messages older than 60 seconds are only copied. For example, a message sent 90 s
            // ago gives a diffTime of 90000, which is above 60000, so it is copied. A message sent
            // 30 s ago gives 30000 and falls through to the popup, as does a timestamp in the
            // future.
            if (System.currentTimeMillis() > messageTime) {
                long diffTime = System.currentTimeMillis() - messageTime;
                if (diffTime > 60*1000L) {
                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText("Label",getDisplayText()));
                        TopLevelKt.toast(context.getResources().getString(R.string.copy_success));
                    }
                    return true;
                }
            }
            // The first callback copies the text and the second recalls the message. Both return
            // null as the callback result.
            new IMOperatePop(context, () -> {
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("Label",getDisplayText()));
                    TopLevelKt.toast(context.getResources().getString(R.string.copy_success));
                }
                return null;
            }, () -> {
                if (message instanceof V2TIMMessage) {
                    // On success, the row is removed from the MsgAdapter, and the message with the
                    // bubble's current text goes to MessageHelper.onRevokeMessage. Tencent
                    // failures produce no feedback.
                    IMManager.INSTANCE.rollbackMessage((V2TIMMessage) message, new WeakReference<>(new RollbackMessageListener() {
                        @Override
                        public void onSuccess() {
                            if (getAdapter() instanceof MsgAdapter) {
                                ((MsgAdapter) getAdapter()).deleteItem(message, false);
                            }
                            MessageHelper.getInstance().onRevokeMessage(message,mTvLeft.getText().toString());
                        }

                        @Override
                        public void onFailed(int code, String des) {
                        }
                    }));
                } else {
                    IMManager.INSTANCE.rollbackMessage((IMMessage) message, new WeakReference<>(new RollbackMessageListener() {
                        @Override
                        public void onSuccess() {
                            if (getAdapter() instanceof MsgAdapter) {
                                ((MsgAdapter) getAdapter()).deleteItem(message, false);
                            }
                            MessageHelper.getInstance().onRevokeMessage(message,mTvLeft.getText().toString());
                        }

                        @Override
                        public void onFailed(int code, String des) {
                            // Only code 508 shows the time-out toast. Other failure codes are
                            // silent.
                            if (code == 508) {
                                TopLevelKt.toast(context.getResources().getString(R.string.message_time_out));
                            }
                        }
                    }));
                }
                return null;
            }).showBashOfAnchor(view,new CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI | CommonPopupWindow.LayoutGravity.TO_ABOVE),0,0);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private void setHeadImageView() {
        AvatarView mAvLeft;
        if (isReceivedMessage()) {
            mAvLeft = this.mAvLeft;
        } else {
            mAvLeft = this.mAvRight;
        }
        (isReceivedMessage() ? this.mAvRight : this.mAvLeft).setVisibility(View.GONE);
        mAvLeft.setVisibility(View.VISIBLE);
        // Clears the previous listener, so a row whose lookup returns null, or that is in a room,
        // keeps no old profile click.
        mAvLeft.setOnClickListener(null);
        String imUserId;
        if (message instanceof V2TIMMessage) {
            imUserId = isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId();
        } else {
            imUserId = isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();
        }

        // The callback may get a TimUserInfoBean or a NimUserInfo. For any other type, the id and
        // url stay empty strings.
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
                if (!Boolean.TRUE.equals(isInRoom)) {
                    String finalUserId = userId;
                    mAvLeft.setOnClickListener(v -> {
                        // Tapping opens the profile and logs a behaviour event, unless the id is
                        // the current user's own or equals 10009903.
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
            // MsgAdapter, nothing changes.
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
                    // ms. Longer values are used as milliseconds.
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

    private void showGuide() {
        // The fail-icon tap reaches the event listener only when the adapter is a MsgAdapter.
        if (adapter != null) {
            if (adapter instanceof MsgAdapter) {
                ((MsgAdapter) adapter).getEventListener().onFailedBtnClick(message);
            }
        }
    }

    protected String getDisplayText() {
        String text ;
        if (message instanceof V2TIMMessage) {
            // Reads the text element for Tencent messages and the content for NetEase ones.
            text = ((V2TIMMessage) message).getTextElem().getText();
        } else {
            text = ((IMMessage) message).getContent();
        }

        if (isReceivedMessage()) {
            SensitiveFilter sensitiveFilter = SensitiveFilter.getInstance();
            // Masking applies only to incoming text, so the user sees and copies their own words
            // unchanged.
            text = sensitiveFilter.replaceSensitiveWord(text, 2, "*", "3");
        }
        return text;
    }

    protected boolean isReceivedMessage() {
        // Tencent messages use isSelf. Everything else is read as an IMMessage direction, where In
        // means received.
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        }
        return ((IMMessage)message).getDirect() == MsgDirectionEnum.In;
    }

    @Override
    public void refresh(Object message) {
        this.message = message;
        // When debug logging is on, the tip shows if IMManager is in TIM mode but the row holds a
        // NetEase IMMessage. When logging is off, the tip's visibility is left untouched.
        if(DebugLog.logIsOpen) mDebugHistoryMsgTip.setVisibility(IMManager.INSTANCE.isTIM() && this.message instanceof IMMessage ? View.VISIBLE : View.GONE);
        setHeadImageView();
        setTimeTextView();
        setContent();
    }
}
