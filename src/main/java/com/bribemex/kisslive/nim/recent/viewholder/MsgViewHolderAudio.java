/*
 * Binds a voice message, either a NIM IMMessage or a Tencent V2TIMMessage, to a chat row. refresh
 * stores the message, then sets direction, unread dot, bubble width and playback state, avatar,
 * time label and failed-send icon, in that order. Playback goes through the shared
 * MessageAudioControl instance. Tapping the bubble starts delayed playback with onPlayListener,
 * and the control calls that listener back to drive the duration label and the frame animation.
 * Because the control is shared and rows are reused, controlPlaying attaches this holder's
 * listener when its message is the one playing, and detaches it otherwise.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dranovel.other.utils.SimpleFastDoubleClick;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.BaseAudioControl;
import com.bribemex.kisslive.nim.recent.MessageAudioControl;
import com.bribemex.kisslive.nim.recent.Playable;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.recent.adapter.TAdapter;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MsgViewHolderAudio extends TViewHolder {

    /**
     * Delay handed to startPlayAudioDelay on every tap of the bubble.
     */
    public static final int CLICK_TO_PLAY_AUDIO_DELAY = 500;


    /**
     * The message currently bound. refresh sets it, and every helper and click listener reads it,
     * so a tap always acts on the latest bound message.
     */
    private Object message;
    /**
     * When true, the avatar gets no profile-navigation listener.
     */
    private boolean isInRoom;
    /*音频对象*/
    private MessageAudioControl audioControl;

    private ConstraintLayout mPlayAudio; //语音气泡
    private TextView durationLabel; /*音频时长*/
    private ImageView animationView; /*动画*/
    private ImageView unreadIndicator; //未读指示器
    private LinearLayout containerView;
    private TextView mTvTime; //消息时间
    /**
     * Cap in seconds for the bubble width: longer recordings get the maximum width. It is public
     * and not final, so changing it affects every audio row.
     */
    public static int MAX_AUDIO_TIME_SECOND = 120;
    private ImageView failImg; //发送失败
    private TextView mDebugHistoryMsgTip;

    //left头像
    private AvatarView mAvLeft;
    //right头像
    private AvatarView mAvRight;

    public MsgViewHolderAudio(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderAudio(View itemView,boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    private void initView() {
        mPlayAudio = itemView.findViewById(R.id.cl_play_audio);
        unreadIndicator = itemView.findViewById(R.id.unreadIndicator);
        durationLabel = itemView.findViewById(R.id.message_item_audio_duration);
        animationView = itemView.findViewById(R.id.message_item_audio_playing_animation);
        containerView = itemView.findViewById(R.id.ll_audio_parent);

        mTvTime = itemView.findViewById(R.id.tv_time);
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);

        // A single control instance is shared by all rows, and earphone mode is switched off each
        // time a holder is built.
        audioControl = MessageAudioControl.getInstance(context);
        audioControl.setEarPhoneModeEnable(false);
        mPlayAudio.setOnClickListener(v -> {

            // Rapid repeat taps are ignored. While CommonInfoProvider reports the user in a chat
            // room, playback is refused with a toast.
            if(SimpleFastDoubleClick.isFastDoubleClick()) return;

            if(CommonInfoProvider.isInChatRoom) {
                TopLevelKt.toast(R.string.nav_in_chat_room);
                return;
            }

            if (audioControl != null){

                // A received NIM message can only play once its attachment is transferred. TIM
                // messages and sent messages skip this check.
                if(isReceivedMessage()) {
                    if(message instanceof IMMessage) {
                        if(AttachStatusEnum.transferred != ((IMMessage) message).getAttachStatus()){
                            return;
                        }
                    }
                }

                // The dot is hidden on tap for a NIM message not yet marked read. The message
                // status itself is not changed here.
                if (message instanceof IMMessage && MsgStatusEnum.read != ((IMMessage) message).getStatus()){
                    unreadIndicator.setVisibility(View.GONE);
                }

                // Playback reports through onPlayListener. The adapter and this message are then
                // handed to setPlayNext.
                audioControl.startPlayAudioDelay(CLICK_TO_PLAY_AUDIO_DELAY, message, onPlayListener);
                audioControl.setPlayNext(true, (TAdapter) adapter, message);
            }
        });

        mDebugHistoryMsgTip = itemView.findViewById(R.id.debug_history_msg_tip);

        failImg = itemView.findViewById(R.id.fail_icon);
    }

    /**
     * A NIM item matches through isTheSame, and a TIM item matches through an equal message ID.
     * Mixed types, or no playing item, give false.
     */
    protected boolean isMessagePlaying(MessageAudioControl audioControl, Object item) {
        Object playingAudio = audioControl.getPlayingAudio();
        if (playingAudio instanceof IMMessage && item instanceof IMMessage) {
            return audioControl.getPlayingAudio() != null && ((IMMessage) playingAudio).isTheSame((IMMessage) item);
        }

        if (playingAudio instanceof V2TIMMessage && item instanceof V2TIMMessage) {
            return audioControl.getPlayingAudio() != null && TextUtils.equals(((V2TIMMessage) playingAudio).getMsgID(), ((V2TIMMessage) item).getMsgID());
        }

        return false;
    }

    @Override
    public void refresh(Object messageObj) {
        // This must come first, because every step below reads the stored message.
        message = messageObj;

        // With logging on, a debug tip marks NIM messages shown while TIM is the active backend.
        if(DebugLog.logIsOpen) {
            mDebugHistoryMsgTip.setVisibility(IMManager.INSTANCE.isTIM() && message instanceof IMMessage ? View.VISIBLE : View.GONE);
        }

        layoutByDirection();

        refreshStatus();

        controlPlaying();

        setHeadImageView();

        setTimeTextView();

        setSendStatus();
    }

    /**
     * For NIM, the dot shows only for a received message whose attachment is transferred and whose
     * status is not read. For TIM, it shows for a received message with a non-zero local custom
     * int. Sent messages never show it.
     */
    private void refreshStatus() {
        if (message instanceof IMMessage) {
            MsgStatusEnum status = ((IMMessage) message).getStatus();
            AttachStatusEnum attStatus = ((IMMessage) message).getAttachStatus();
            if (isReceivedMessage() && attStatus == AttachStatusEnum.transferred && status != MsgStatusEnum.read) {
                unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                unreadIndicator.setVisibility(View.GONE);
            }
        } else {
            if (isReceivedMessage() && message instanceof V2TIMMessage) {
                if (((V2TIMMessage) message).getLocalCustomInt() != 0) {
                    unreadIndicator.setVisibility(View.VISIBLE);
                } else {
                    unreadIndicator.setVisibility(View.GONE);
                }
            } else {
                unreadIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void controlPlaying() {
        long duration = 0;
        if (message instanceof IMMessage) {
            // A NIM message bound to this holder is assumed to carry an AudioAttachment.
            AudioAttachment audioAttachment = (AudioAttachment) ((IMMessage) message).getAttachment();
            duration = audioAttachment.getDuration();
            setAudioBubbleWidth(duration);
        }

        if (message instanceof V2TIMMessage) {
            // The TIM sound duration is multiplied by 1000, e.g. 15 becomes 15000, so both
            // branches pass milliseconds on.
            duration = ((V2TIMMessage) message).getSoundElem().getDuration() * 1000L;
            setAudioBubbleWidth(duration);
        }

        // When this message is not playing, this holder's listener is removed only if it is the
        // one registered, so a reused row stops getting another message's progress. The full
        // duration and the static icon are then shown. When it is playing, the listener is
        // re-registered and the animation runs.
        if (!isMessagePlaying(audioControl, message)) {

            if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(onPlayListener)) {
                audioControl.changeAudioControlListener(null);
            }
            updateTime(duration);
            stop();
        } else {
            audioControl.changeAudioControlListener(onPlayListener);
            play();
        }
    }

    /**
     * Zero or less gives the minimum width, and values above maxDuration give the maximum. Values
     * in between follow the atan curve and are then clamped. With screenMin 1080, the minimum is
     * 202 and the maximum 648. A value of 10 gives atan(1)·2/π = 0.5, so the width is 202 +
     * 446·0.5 = 425. setAudioBubbleWidth passes seconds here.
     */
    private int calculateBubbleWidth(long ms, int maxDuration) {
        int maxWidth = getAudioMaxEdge();
        int minWidth = getAudioMinEdge();
        int width;

        if (ms <= 0) {
            width = minWidth;
        } else if (ms > 0 && ms <= maxDuration) {
            // 遵循 response = atan(stimulus) * 2 / pi 渐进映射
            width = (int) ((maxWidth - minWidth) * (2.0 / Math.PI) * Math.atan(ms / 10.0) + minWidth);
        } else {
            width = maxWidth;
        }

        if (width < minWidth) {
            width = minWidth;
        }
        if (width > maxWidth) {
            width = maxWidth;
        }

        return width;
    }

    //播放消息表现
    private void play() {

        // The work is posted through launchMain. It swaps in the animation-list drawable and
        // starts it only if the background is an AnimationDrawable.
        CoroutinesUtil.INSTANCE.launchMain((coroutineScope,continuation)->{
            animationView.setBackgroundResource(R.drawable.nim_audio_animation_list);
            if (animationView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
                anim.start();
            }
            return null;
        });


    }

    //停止播放消息表现
    private void stop() {
        // The static icon is restored only when an animation is present. Otherwise the background
        // is left unchanged.
        CoroutinesUtil.INSTANCE.launchMain((coroutineScope,continuation)->{
            if (animationView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
                anim.stop();
                animationView.setBackgroundResource(R.mipmap.ic_play_audio);
            }
            return null;
        });
    }

    /**
     * These are callbacks from the shared control, and they write into this holder's views. That
     * is why controlPlaying unregisters them when the row shows another message.
     */
    private BaseAudioControl.AudioControlListener onPlayListener = new BaseAudioControl.AudioControlListener() {
        @Override
        public void updatePlayingProgress(Playable audio, long curPosition) {

            // Progress reported past the audio's length is ignored.
            if (curPosition > audio.getDuration()) {
                return;
            }

            updateTime(curPosition);
        }

        @Override
        public void onAudioControllerReady(Playable audio) {
            play();
        }

        @Override
        public void onEndPlay(Playable audio) {
            // When playback ends, the label goes back to the full duration.
            updateTime(audio.getDuration());
            stop();
        }
    };

    /**
     * The label shows whole seconds followed by a double quote, e.g. 15". A negative result clears
     * the label. Any exception leaves the label unchanged.
     */
    private void updateTime(long duration) {
        try {
            long sec = TimeUtil.getSecondsByMilliseconds(duration);
            if (sec >= 0) {
                durationLabel.setText(sec + "\"");
            } else {
                durationLabel.setText("");
            }
        } catch (Exception e) {}
    }

    private void layoutByDirection() {

        // Received bubbles align to the start and sent ones to the end. The static play icon is
        // reset so a reused row starts without a leftover animation background.
        CoroutinesUtil.INSTANCE.launchMain((coroutineScope,continuation)->{
            int bubbleGravity = isReceivedMessage() ? Gravity.START : Gravity.END;
            containerView.setGravity(bubbleGravity);
            animationView.setBackgroundResource(R.mipmap.ic_play_audio);
            return null;
        });

    }

    /**
     * 改变音频消息的气泡宽度
     */
    private void setAudioBubbleWidth(long duration) {

        // The duration is turned into seconds by TimeUtil and sized against MAX_AUDIO_TIME_SECOND.
        long second = TimeUtil.getSecondsByMilliseconds(duration);

        int bubbleWidth = calculateBubbleWidth(second, MAX_AUDIO_TIME_SECOND);
        ViewGroup.LayoutParams lp = mPlayAudio.getLayoutParams();
        lp.width = bubbleWidth;
        mPlayAudio.setLayoutParams(lp);
    }

    /**
     * The bubble bounds scale with ScreenUtil.screenMin: 60% for the maximum and 18.75% for the
     * minimum.
     */
    public static int getAudioMaxEdge() {
        return (int) (ScreenUtil.screenMin * 0.60);
    }

    public static int getAudioMinEdge() {
        return (int) (ScreenUtil.screenMin * 0.1875);
    }

    /**
     * 时间
     */
    private void setTimeTextView() {
        // Under any adapter other than MsgAdapter, the time label is left untouched. needShowTime
        // decides for each message.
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
                    // A 10-digit TIM timestamp is treated as seconds and scaled to milliseconds,
                    // e.g. 1234567890 becomes 1234567890000. Other lengths pass through unchanged.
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

    /**
     * 头像设置
     */
    private void setHeadImageView() {
        AvatarView view;
        // Received messages use the left avatar and sent ones the right; the other avatar is
        // hidden.
        if (isReceivedMessage()) {
            view = mAvLeft;
        } else {
            view = mAvRight;
        }

        AvatarView other = isReceivedMessage() ? mAvRight : mAvLeft;
        other.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        // For a received message the sender id comes from the message: getUserID for TIM, the
        // from-account for NIM. For a sent message it is the logged-in user's id.
        String fromId = message instanceof V2TIMMessage ? (isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId()) : (isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId());

        ImUserInfoManager.INSTANCE.getUserInfo(fromId, userInfoBean -> {

            // The bean may be a TimUserInfoBean or a NimUserInfo. A null bean leaves the avatar
            // unchanged.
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

                // Outside a room, tapping opens the profile and uploads a behavior event, except
                // for the user's own id and one hard-coded id.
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

    /**
     * 发送状态
     */
    private void setSendStatus(){
        // Only sent TIM messages whose local custom int is -1 show the failure icon. Tapping it
        // passes the bound message to the MsgAdapter event listener's onFailedBtnClick.
        if (isReceivedMessage()) {
            failImg.setVisibility(View.GONE);
        } else {
            if (message instanceof V2TIMMessage) {
                if (((V2TIMMessage) message).getLocalCustomInt() == -1) {
                    failImg.setVisibility(View.VISIBLE);
                    failImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TAdapter adapter = MsgViewHolderAudio.this.adapter;
                            if (adapter != null && adapter instanceof MsgAdapter) {
                                // 重新发送
                                ((MsgAdapter)adapter).getEventListener().onFailedBtnClick(MsgViewHolderAudio.this.message);
                            }
                        }
                    });
                } else {
                    failImg.setVisibility(View.GONE);
                }
            } else {
                failImg.setVisibility(View.GONE);
            }
        }
    }


    protected boolean isReceivedMessage() {
        // For TIM, a message is received when it is not isSelf. Otherwise it is cast to IMMessage
        // and counts as received only when its direction is In.
        return message instanceof V2TIMMessage ? (!((V2TIMMessage) message).isSelf()) : (((IMMessage)message).getDirect() != MsgDirectionEnum.In ? false : true);
    }
}
