/*
 * Renders one image chat message that can arrive as either a V2TIMMessage or an IMMessage. The
 * avatar and image go on the left for received messages and on the right for sent ones. refresh
 * stores the message in the shared message field and then fills the avatar, time and image in
 * turn. Each of these branches on the message's type and, through isReceivedMessage, on its
 * direction. Sent V2TIM messages also show a status row built from local custom data, and taps on
 * that row go to the adapter's event listener. Tapping the image opens a viewer: a single picture
 * for V2TIM, or every image in the session for IMMessage.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus;
import com.bribemex.kisslive.im.TIMToolsKt;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.Loader;
import com.bribemex.kisslive.util.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.app.hubert.guide.core.Controller;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

/**
 * 图片消息
 */
public class MsgViewHolderImage extends TViewHolder implements View.OnClickListener {

    /**
     * Current item, set by refresh and read by every other method, so it must be assigned before
     * they run; it is either a V2TIMMessage or an IMMessage.
     */
    Object message;

    /**
     * 头像
     */
    private AvatarView mAvLeft;
    private AvatarView mAvRight;

    /**
     * 图片
     */
    private ImageView mIvLeft;
    private ImageView mIvRight;

    /**
     * 时间
     */
    private TextView mTvTime;

    /**
     * debug 调试信息
     */
    private TextView mDebugHistoryMsgTip;
    private AppCompatImageView statusImg;
    private TextView statusText;
    private AppCompatImageView sendStatusIng;
    private MaterialButton resendButton;
    private LinearLayout bg;
    private Controller controller;
    private Boolean isInRoom;//是否聊天室
    private HighlightOptions options;
    private GuidePage page;


    public MsgViewHolderImage(View itemView)  {
        super(itemView);
        initView();
    }
    /**
     * Only this constructor sets isInRoom; the other leaves it null, which setHeadImageView treats
     * the same as false, so avatars stay clickable.
     */
    public MsgViewHolderImage(View itemView , Boolean isInRoom)  {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    /**
     * Looks up each child view once; both image views send taps to onClick, which tells them apart
     * by view id.
     */
    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mIvLeft = itemView.findViewById(R.id.iv_left);
        mIvRight = itemView.findViewById(R.id.iv_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mDebugHistoryMsgTip = itemView.findViewById(R.id.debug_history_msg_tip);
        bg = itemView.findViewById(R.id.status_layout);
        statusImg = itemView.findViewById(R.id.violation_img);
        statusText = itemView.findViewById(R.id.violation_notice);
        sendStatusIng = itemView.findViewById(R.id.fail_icon);
        resendButton = itemView.findViewById(R.id.resend_button);
    }

    /**
     * Picks the image view for the message's direction and hides the other, then chooses the
     * source to load and the state of the status row; defaultDrawable serves as both placeholder
     * and error image.
     */
    private void setContent() {
        String url = null;
        Drawable defaultDrawable = ContextCompat.getDrawable(context, R.mipmap.bg_p2p_iamge_mssage_default);
        ImageView view = isReceivedMessage()? mIvLeft : mIvRight;
        (isReceivedMessage()? mIvRight : mIvLeft).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        if (message instanceof V2TIMMessage) {
            V2TIMImageElem imageInfo = ((V2TIMMessage) message).getImageElem();
            String thumbPath = TIMToolsKt.getImageMsgTargetImageTypeUrl(((V2TIMMessage) message), V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB);
            if(!isReceivedMessage()){
                // For sent messages a non-empty local file path wins over the thumbnail URL, so
                // the local file is shown instead of the server thumbnail.
                thumbPath = !TextUtils.isEmpty(imageInfo.getPath())?imageInfo.getPath():thumbPath;
                // Local custom data holds JSON parsed into EventSendImgOrVideoMsgStatus; its type
                // string picks the row: "1" shows a violation notice whose taps only toast that
                // resending is not allowed, "2" shows a resend prompt whose taps go to showGuide.
                if (!TextUtils.isEmpty(((V2TIMMessage) message).getLocalCustomData())){
                    String type = GsonManager.parseJson2Bean(((V2TIMMessage) message).getLocalCustomData(), EventSendImgOrVideoMsgStatus.class).getType();
                    switch (type) {
                        case "1":
                            bg.setVisibility(View.VISIBLE);
                            bg.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_msg_status_bg));
                            sendStatusIng.setVisibility(View.VISIBLE);
                            statusImg.setImageResource(R.mipmap.send_msg_violation_notice);
                            statusText.setText(context.getResources().getString(R.string.message_violation));
                            sendStatusIng.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (adapter != null && (adapter instanceof MsgAdapter)){
                                        ToastUtils.INSTANCE.showToast(v.getContext(), context.getResources().getString(R.string.message_violate_no_resend));
                                    }
                                }
                            });
                            bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (adapter != null && (adapter instanceof MsgAdapter)){
                                        ToastUtils.INSTANCE.showToast(v.getContext(), context.getResources().getString(R.string.message_violate_no_resend));
                                    }
                                }
                            });
                            break;
                        case "2":
                            bg.setVisibility(View.VISIBLE);
                            bg.setBackground(null);
                            sendStatusIng.setVisibility(View.VISIBLE);
                            statusImg.setImageResource(R.mipmap.msg_resend_icon);
                            statusText.setText(itemView.getContext().getResources().getString(R.string.title_resend));
                            bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuide();
                                }
                            });
                            sendStatusIng.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuide();
                                }
                            });
                            break;
                    }
                }else if (((V2TIMMessage) message).getLocalCustomInt() ==- 1){
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackground(null);
                    statusImg.setImageResource(R.mipmap.msg_resend_icon);
                    statusText.setText(itemView.getContext().getResources().getString(R.string.title_resend));
                    sendStatusIng.setVisibility(View.VISIBLE);
                    bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGuide();
                        }
                    });
                    sendStatusIng.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGuide();
                        }
                    });
                }else {
                    bg.setVisibility(View.GONE);
                    sendStatusIng.setVisibility(View.GONE);
                }
            }else {
                // Received V2TIM messages never show the status row.
                bg.setVisibility(View.GONE);
                sendStatusIng.setVisibility(View.GONE);
            }
            url = thumbPath;
            Loader.INSTANCE.loadBitmap(url, view, defaultDrawable, 0, defaultDrawable);
        }else if (message instanceof IMMessage) {
            ImageAttachment attachment = (ImageAttachment) ((IMMessage) message).getAttachment();
            String thumbUrl = attachment.getThumbUrl();
            String originForward = attachment.getPath();
            // Same rule as the V2TIM branch: a sent message with a local path shows that file,
            // otherwise the thumbnail URL is loaded.
            if (!isReceivedMessage() && !TextUtils.isEmpty(originForward)) {
                url = originForward;
            } else {
                url = thumbUrl;
            }
            Loader.INSTANCE.loadBitmap(url, view, defaultDrawable, 0, defaultDrawable);
            bg.setVisibility(View.GONE);
            sendStatusIng.setVisibility(View.GONE);
        }else {
            // Neither message type: no image is loaded and only the status row is hidden.
            bg.setVisibility(View.GONE);
            sendStatusIng.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the avatar on the message's side and loads it asynchronously by account id: the
     * sender's for received messages, the signed-in user's for sent ones.
     */
    private void setHeadImageView() {
        AvatarView view = isReceivedMessage() ? mAvLeft : mAvRight;
        (isReceivedMessage() ? mAvRight : mAvLeft).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        String uid;
        if (message instanceof V2TIMMessage){
            //是否为接收到的消息
            uid = isReceivedMessage() ?
                    ((V2TIMMessage) message).getUserID() :
                    UserAccountProvider.instance().getUserId();
        }else {
            //是否为接收到的消息
            uid = isReceivedMessage() ?
                    ((IMMessage) message).getFromAccount() :
                    UserAccountProvider.instance().getUserId();
        }
        // The callback accepts either user info type; any other non-null type leaves id and URL as
        // empty strings, so updateAvatar gets "" and a later tap compares an empty id below.
        ImUserInfoManager.INSTANCE.getUserInfo(uid, (data) -> {
            if (data != null) {
                String userProfileUID = "";
                String url = "";
                if (data instanceof TimUserInfoBean){
                    userProfileUID = ((TimUserInfoBean) data).getUserId();
                    url = ((TimUserInfoBean) data).getFaceUrl();
                }
                if (data instanceof NimUserInfo){
                    userProfileUID = ((NimUserInfo) data).getAccount();
                    url = ((NimUserInfo) data).getAvatar();
                }
                view.updateAvatar(url);
                // Avatar taps are wired only outside a chat room; a null isInRoom counts as
                // outside.
                if (!Boolean.TRUE.equals(isInRoom)){
                    final String alsoUserProfileUID = userProfileUID;
                    view.setOnClickListener((v)  -> {
                        // Taps on the user's own avatar or on the one fixed account id do nothing;
                        // any other avatar opens that profile and reports the click.
                        if (!TextUtils.equals(alsoUserProfileUID, UserAccountProvider.instance().getUserId())
                                && !TextUtils.equals(alsoUserProfileUID, "10009903")) {
                            Navigator.navToProfile(context, alsoUserProfileUID);
                            AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the time label only when the adapter is a MsgAdapter and it says this message needs
     * one; with any other adapter the label is left as it was.
     */
    private void setTimeTextView() {
        if (getAdapter() instanceof MsgAdapter) {
            if (((MsgAdapter) getAdapter()).needShowTime(message)) {
                if (message instanceof IMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    String showString = TimeUtil.getTimeShowString(((IMMessage)  message).getTime(), false);
                    mTvTime.setText(showString);
                }
                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long ts = ((V2TIMMessage) message).getTimestamp();
                    // V2TIM timestamps of exactly 10 digits are taken as seconds and scaled to
                    // milliseconds, e.g. 1234567890 becomes 1234567890000; other lengths are
                    // passed on unchanged.
                    ts = String.valueOf(ts).length() == 10 ? ts * 1000 : ts;
                    String showString = TimeUtil.getTimeShowString(ts, false);
                    mTvTime.setText(showString);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Forwards the message to the MsgAdapter's event listener as a failed-send click; does nothing
     * when the adapter is missing or of another type.
     */
    private void showGuide(){
        if (adapter != null && (adapter instanceof MsgAdapter)){
            ((MsgAdapter)adapter).getEventListener().onFailedBtnClick(message);
        }
    }

    /**
     * V2TIM messages count as received when not sent by self; anything else is cast to IMMessage
     * and checked for the incoming direction.
     */
    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage){
            return !((V2TIMMessage) message).isSelf();
        }else {
            return ((IMMessage) message).getDirect() == MsgDirectionEnum.In;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((id == R.id.iv_left) || (id == R.id.iv_right)) {
            if (message instanceof V2TIMMessage) {
                List<com.draggable.library.extension.ImageViewerHelper.ImageInfo> contentList = new ArrayList<>();
                List<View> urls = new ArrayList<>();
                // A sent message with a local file uses that path as both preview and full image;
                // otherwise the thumbnail and original URLs are looked up from the message.
                if(!isReceivedMessage() && !TextUtils.isEmpty(((V2TIMMessage) message).getImageElem().getPath())){
                    contentList.add(new com.draggable.library.extension.ImageViewerHelper.ImageInfo(
                            ((V2TIMMessage) message).getImageElem().getPath(),
                            ((V2TIMMessage) message).getImageElem().getPath(),
                    0));
                } else {
                    String originPath = TIMToolsKt.getImageMsgTargetImageTypeUrl(((V2TIMMessage) message), V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN);
                    String thumbPath = TIMToolsKt.getImageMsgTargetImageTypeUrl(((V2TIMMessage) message), V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB);
                    contentList.add(new com.draggable.library.extension.ImageViewerHelper.ImageInfo(thumbPath, originPath, 0));
                }
                // The viewer takes one source view per image; here the single entry is the image
                // view on the message's side.
                if(isReceivedMessage()){
                    urls.add(mIvLeft);
                }else {
                    urls.add(mIvRight);
                }
                // The list holds one image, so the viewer opens at index 0;
                // CommonInfoProvider.messageIdentityId is passed through to it.
                com.draggable.library.extension.ImageViewerHelper.showImages(context, CommonInfoProvider.messageIdentityId, urls, contentList, 0, true);

            } else if (message != null && !TextUtils.isEmpty(((IMMessage) message).getSessionId())){
                //初始化查询锚点
                IMMessage anchor = MessageBuilder.createEmptyMessage(((IMMessage) message).getSessionId(), ((IMMessage) message).getSessionType(), 0);
                //查询该聊天对象的所有图片消息
                NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> msgs) {
                        //查询成功后，将消息倒序排列
                        if (!CollectionUtil.isEmpty(msgs)){
                            Collections.reverse(msgs);
                            List<com.draggable.library.extension.ImageViewerHelper.ImageInfo> contentList = new ArrayList<>();
                            List<View> urls = new ArrayList<>();
                            int currentIndex = 0;
                            // Each entry uses the full URL as both preview and original, and every
                            // entry maps to the same image view on this message's side.
                            for (int i = 0; i < msgs.size(); i++) {
                                contentList.add(new com.draggable.library.extension.ImageViewerHelper.ImageInfo(
                                        ((ImageAttachment) msgs.get(i).getAttachment()).getUrl(),
                                        ((ImageAttachment) msgs.get(i).getAttachment()).getUrl(),
                                        0));
                                if(isReceivedMessage()){
                                    urls.add(mIvLeft);
                                }else {
                                    urls.add(mIvRight);
                                }
                                // currentIndex ends at the last entry whose URL equals this
                                // message's, e.g. a match at index 1 in a 3-item list opens at 1;
                                // with no match the viewer opens at 0.
                                if(TextUtils.equals(((ImageAttachment) msgs.get(i).getAttachment()).getUrl(),((ImageAttachment)((IMMessage)message).getAttachment()).getUrl())){
                                    currentIndex = i;
                                }
                            }

                            com.draggable.library.extension.ImageViewerHelper.showImages(context, CommonInfoProvider.messageIdentityId, urls, contentList, currentIndex, true);
                        }

                    }

                    @Override
                    public void onFailed(int code) {
                        // On failure, nothing opens and the code only logs. Exceptions are logged
                        // too.
                        Log.i("MsgViewHolderImage", "query msg by type failed, code:" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.e("MsgViewHolderImage", "query msg by type exception", exception);
                    }
                });

            }
        }
    }
    /**
     * Debug logging runs first; the message is then stored before the three setters run, since
     * each reads the field rather than data.
     */
    @Override
    public void refresh(Object data) {
        // This block only logs ids and image paths of whichever type arrived and changes no view
        // state.
        if(DebugLog.logIsOpen) {
            DebugLog.e("WMAGCXZEZBDG", "_");
            DebugLog.e("WMAGCXZEZBDG", "MsgViewHolderImage : refresh --> ");
            if (data instanceof IMMessage) {
                NIMMessage temp = (IMMessage) data;
                DebugLog.e("WMAGCXZEZBDG", "是 云信消息 ，消息ID = " + temp.getUuid());
                ImageAttachment attachment = (ImageAttachment) temp.getAttachment();
                DebugLog.e("WMAGCXZEZBDG", "getUrl = " + attachment.getUrl());
                DebugLog.e("WMAGCXZEZBDG", "getThumbUrl = " + attachment.getThumbUrl());
                DebugLog.e("WMAGCXZEZBDG", "getPath = " + attachment.getPath());
            } else if (data instanceof V2TIMMessage) {
                V2TIMMessage timMessage = (V2TIMMessage) data;
                DebugLog.e("WMAGCXZEZBDG", "是 腾讯消息 ，消息ID = " + timMessage.getMsgID());
                V2TIMImageElem imageInfo = timMessage.getImageElem();
                DebugLog.e("WMAGCXZEZBDG", "getPath = " + imageInfo.getPath() + ", exists = " + new File(imageInfo.getPath()).exists());
                DebugLog.e("WMAGCXZEZBDG", "getThumbUrl = " + TIMToolsKt.getImageMsgTargetImageTypeUrl(timMessage, V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB));
            }
        }
        this.message = data;
        if(DebugLog.logIsOpen) {
            // The debug tip is visible only under TIM for an IMMessage, and its visibility is
            // updated only while logging is open.
            mDebugHistoryMsgTip.setVisibility(IMManager.INSTANCE.isTIM() ? ((message instanceof IMMessage) ? View.VISIBLE : View.GONE) : View.GONE);
        }
        setHeadImageView();
        setTimeTextView();
        setContent();
    }
}
