/*
 * Renders one chat row for a video message, accepting either a V2TIMMessage or an IMMessage and
 * drawing incoming messages on the left views and outgoing ones on the right, hiding the opposite
 * side. refresh stores the message in the shared message field and then fills the avatar, the time
 * header and the content in that order; every helper reads that field, so refresh must run before
 * any of them. For outgoing V2TIMMessage rows, a status overlay sized to the thumbnail shows a
 * violation or resend state, and its taps go to the adapter's event listener. For IMMessage rows,
 * the thumbnail comes from a local thumb file, from a frame extracted from the source video, or
 * from a download, and a progress cover shows while transferring. Tapping a thumbnail puts the
 * video location in MMKV and opens the player.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus;
import com.bribemex.kisslive.im.bean.TimUserInfoBean;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.ImUserInfoManager;
import com.bribemex.kisslive.navigate.NativeDataHolder;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.common.ui.imageview.MsgThumbImageView;
import com.bribemex.kisslive.nim.common.util.media.BitmapDecoder;
import com.bribemex.kisslive.nim.common.util.media.ImageUtil;
import com.bribemex.kisslive.nim.common.util.string.StringUtil;
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil;
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.ui.activity.PlayVideoActivity;
import com.bribemex.kisslive.ui.view.AvatarView;
import com.bribemex.kisslive.util.Loader;
import com.bribemex.kisslive.util.ToastUtils;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.google.android.material.button.MaterialButton;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;

import com.app.hubert.guide.core.Controller;

import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.GuidePage;

import cn.dranovel.other.utils.SimpleDensityTools;

public class MsgViewHolderVideo extends TViewHolder implements View.OnClickListener {

    private AvatarView mAvLeft;
    private AvatarView mAvRight;
    private TextView mTvTime;
    protected MsgThumbImageView thumbnailLeft;
    protected MsgThumbImageView thumbnailRight;
    protected LinearLayout progressCoverRight;
    protected TextView progressLabelRight;
    protected LinearLayout playLeft;
    protected LinearLayout playRight;
    protected TextView leftVideoLength;
    protected TextView rightVideoLength;
    private Controller controller;
    private HighlightOptions options;
    private GuidePage page;

    /**
     * Shown only while debug logging is on, to flag an IMMessage row appearing while IMManager is
     * in TIM mode.
     */
    private TextView mDebugHistoryMsgTip;

    /**
     * The status views below form the send-state overlay that only the outgoing V2TIMMessage path
     * makes visible; the IMMessage path always hides it.
     */
    private AppCompatImageView statusImg;
    private AppCompatImageView sendStatusIng;
    private TextView statusText;
    private LinearLayout statusLayout;
    private MaterialButton resendButton;
    /**
     * Stays null when the one-argument constructor is used; only Boolean.TRUE suppresses the
     * avatar click in setHeadImageView, so null and FALSE behave alike.
     */
    private Boolean isInRoom;
    /**
     * Set by refresh. Anything that is not a V2TIMMessage is cast to IMMessage throughout, so only
     * these two types can be bound.
     */
    Object message;

    public MsgViewHolderVideo(View itemView) {
        super(itemView);
        initView();
    }

    public MsgViewHolderVideo(View itemView, Boolean isInRoom) {
        super(itemView);
        this.isInRoom = isInRoom;
        initView();
    }

    /**
     * Both thumbnails get this holder as their click listener, and onClick tells them apart by
     * view id.
     */
    private void initView() {
        mAvLeft = itemView.findViewById(R.id.av_left);
        mAvRight = itemView.findViewById(R.id.av_right);
        mTvTime = itemView.findViewById(2131365134);


        thumbnailLeft = itemView.findViewById(R.id.message_item_thumb_thumbnail_left);
        thumbnailRight = itemView.findViewById(R.id.message_item_thumb_thumbnail_right);

        progressCoverRight = itemView.findViewById(R.id.message_item_thumb_progress_cover_right);
        progressLabelRight = itemView.findViewById(R.id.message_item_thumb_progress_text_right);
        playLeft = itemView.findViewById(R.id.message_item_video_play_left);
        playRight = itemView.findViewById(R.id.message_item_video_play_right);
        leftVideoLength = itemView.findViewById(R.id.message_item_video_length_left);
        rightVideoLength = itemView.findViewById(R.id.message_item_video_length_right);


        thumbnailLeft.setOnClickListener(this);
        thumbnailRight.setOnClickListener(this);
        mDebugHistoryMsgTip = itemView.findViewById(R.id.debug_history_msg_tip);
        statusLayout = itemView.findViewById(R.id.status_layout);
        statusImg = itemView.findViewById(R.id.violation_img);
        statusText = itemView.findViewById(R.id.violation_notice);
        sendStatusIng = itemView.findViewById(R.id.fail_icon);
        resendButton = itemView.findViewById(R.id.resend_button);
    }

    /**
     * Truncated to whole pixels: on a screen 1080 px wide the maximum edge is (int) 556.875 = 556.
     */
    public static int getImageMaxEdge() {
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    /**
     * On a screen 1080 px wide this gives (int) 256.5 = 256, the smallest edge a scaled IMMessage
     * thumbnail is given.
     */
    public static int getImageMinEdge() {
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }


    /**
     * Sizes the view first, so a layout change lands before the image loads; it does this even for
     * a null thumb, using the dimensions reported by the server. A non-null thumb loads into the
     * current side's view with the maximum edge as both bounds, and a null thumb shows the default
     * image.
     */
    private void loadThumbnailImage(String thumb, boolean zoomin) {
        setImageSize(thumb);

        if (thumb != null) {
            if (isReceivedMessage()) {

                // The message uuid is passed along with the path to loadAsPath.
                thumbnailLeft.loadAsPath(zoomin, thumb, ((IMMessage) message).getUuid(), getImageMaxEdge(), getImageMaxEdge(), maskBg());
                playLeft.setVisibility(View.VISIBLE);
                playRight.setVisibility(View.GONE);
                if (((IMMessage) message).getAttachment() != null && ((IMMessage) message).getAttachment() instanceof VideoAttachment) {
                    long duration = ((VideoAttachment) ((IMMessage) message).getAttachment()).getDuration();
                    // A zero duration leaves both length labels as they are, so the label shows
                    // only when the attachment reports a length.
                    if (duration != 0) {
                        leftVideoLength.setVisibility(View.VISIBLE);
                        leftVideoLength.setText(TimeUtil.getCountDownTimer(duration));
                        rightVideoLength.setVisibility(View.GONE);
                    }
                }

            } else {
                thumbnailRight.loadAsPath(zoomin, thumb, ((IMMessage) message).getUuid(), getImageMaxEdge(), getImageMaxEdge(), maskBg());
                playRight.setVisibility(View.VISIBLE);
                playLeft.setVisibility(View.GONE);
                if (((IMMessage) message).getAttachment() != null && ((IMMessage) message).getAttachment() instanceof VideoAttachment) {
                    long duration = ((VideoAttachment) ((IMMessage) message).getAttachment()).getDuration();
                    if (duration != 0) {
                        rightVideoLength.setVisibility(View.VISIBLE);
                        rightVideoLength.setText(TimeUtil.getCountDownTimer(duration));
                        leftVideoLength.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (isReceivedMessage()) {
                thumbnailLeft.loadAsResource(R.drawable.nim_image_default, maskBg());
            } else {
                thumbnailRight.loadAsResource(R.drawable.nim_image_default, maskBg());
            }
        }
    }

    /**
     * V2TIMMessage uses isSelf, IMMessage uses the In direction; both answer true for messages
     * from the other party.
     */
    protected boolean isReceivedMessage() {
        if (message instanceof V2TIMMessage) {
            return !((V2TIMMessage) message).isSelf();
        } else {
            return ((IMMessage) message).getDirect() == MsgDirectionEnum.In;
        }
    }

    /**
     * 刷新进度条
     */

    private void refreshStatus() {
        // Only for IMMessage rows. The cover shows while this message is being sent, or while a
        // received message's attachment is still transferring. The percentage label needs a
        // MsgAdapter to supply the progress, so with another adapter only the cover appears.
        if (((IMMessage) message).getStatus() == MsgStatusEnum.sending || (isReceivedMessage() && ((IMMessage) message).getAttachStatus() == AttachStatusEnum.transferring)) { // 正在发送或接收
            progressCoverRight.setVisibility(View.VISIBLE);
            if (getAdapter() != null && getAdapter() instanceof MsgAdapter) {
                progressLabelRight.setVisibility(View.VISIBLE);
                progressLabelRight.setText(StringUtil.getPercentString(((MsgAdapter) getAdapter()).getProgress(message)));
            }
        } else {
            progressCoverRight.setVisibility(View.GONE);
            progressLabelRight.setVisibility(View.GONE);
        }
    }


    /**
     * The side views are chosen once here; the opposite thumbnail is hidden because the holder is
     * reused for rows of either direction.
     */
    private void setContent() {

        final MsgThumbImageView thumbImageView = isReceivedMessage() ? thumbnailLeft : thumbnailRight;
        MsgThumbImageView otherImageView = isReceivedMessage() ? thumbnailRight : thumbnailLeft;

        otherImageView.setVisibility(View.GONE);
        thumbImageView.setVisibility(View.VISIBLE);

        // V2TIMMessage path: builds a snapshot URL and the duration label, sets up the overlay for
        // outgoing rows, and then forces a fixed thumbnail size.
        if (message instanceof V2TIMMessage) {
            V2TIMVideoElem imageElement = ((V2TIMMessage) message).getVideoElem();
            String url;
            if (isReceivedMessage()) {
                playRight.setVisibility(View.GONE);
                playLeft.setVisibility(View.VISIBLE);
                leftVideoLength.setVisibility(View.VISIBLE);
                // The element duration is multiplied by 1000 before formatting, whereas the
                // IMMessage path passes the attachment duration unscaled; for example 15 becomes
                // 15000.
                leftVideoLength.setText(TimeUtil.getCountDownTimer((long) imageElement.getDuration() * 1000));
                // Incoming snapshots are read through the IMManager cache prefix joined with
                // "video_snapshot" and the snapshot UUID, while outgoing rows use the local
                // snapshot path.
                url = IMManager.INSTANCE.getCACHE_URL() + "video_snapshot" + imageElement.getSnapshotUUID();
                statusLayout.setVisibility(View.GONE);
                sendStatusIng.setVisibility(View.GONE);
            } else {

                rightVideoLength.setVisibility(View.VISIBLE);
                rightVideoLength.setText(TimeUtil.getCountDownTimer((long) imageElement.getDuration() * 1000));
                playRight.setVisibility(View.VISIBLE);
                playLeft.setVisibility(View.GONE);
                url = imageElement.getSnapshotPath();
                // The overlay can only copy the thumbnail's size after layout has measured it, so
                // this waits for the next global layout and then unregisters itself so it runs
                // once per registration.
                thumbnailRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
                        layoutParams.width = thumbnailRight.getWidth();
                        layoutParams.height = thumbnailRight.getHeight();
                        statusLayout.setLayoutParams(layoutParams);
                        statusLayout.setLayoutParams(layoutParams);
                        thumbnailRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });
                // Local custom data holds a JSON EventSendImgOrVideoMsgStatus. Type "1" marks a
                // violation and type "2" a resend state; any other type leaves the overlay views
                // exactly as the previous bind left them.
                if (!TextUtils.isEmpty(((V2TIMMessage) message).getLocalCustomData())) {
                    EventSendImgOrVideoMsgStatus eventSendImgOrVideoMsgStatus = GsonManager.parseJson2Bean(((V2TIMMessage) message).getLocalCustomData(), EventSendImgOrVideoMsgStatus.class);
                    switch (eventSendImgOrVideoMsgStatus.getType()) {
                        case "1":
                            statusLayout.setVisibility(View.VISIBLE);
                            statusLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_msg_status_bg));
                            sendStatusIng.setVisibility(View.VISIBLE);
                            statusImg.setImageResource(R.mipmap.send_msg_violation_notice);
                            statusText.setText(context.getResources().getString(R.string.message_violation));
                            statusLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The toast appears only when the holder's adapter is a
                                    // MsgAdapter; both the overlay and the status icon give the
                                    // same notice that a violating message cannot be resent.
                                    if (adapter != null && adapter instanceof MsgAdapter) {
                                        ToastUtils.INSTANCE.showToast(v.getContext(), v.getContext().getResources().getString(R.string.message_violate_no_resend));
                                    }
                                }
                            });
                            sendStatusIng.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (adapter != null && adapter instanceof MsgAdapter) {
                                        ToastUtils.INSTANCE.showToast(v.getContext(), v.getContext().getResources().getString(R.string.message_violate_no_resend));
                                    }
                                }
                            });
                            break;
                        // Resend state: the overlay background is cleared, and tapping either the
                        // overlay or the icon hands the message to the adapter through showGuide.
                        case "2":
                            statusLayout.setVisibility(View.VISIBLE);
                            statusLayout.setBackground(null);
                            sendStatusIng.setVisibility(View.VISIBLE);
                            statusImg.setImageResource(R.mipmap.msg_resend_icon);
                            statusText.setText(itemView.getContext().getResources().getString(R.string.title_resend));
                            sendStatusIng.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuide();
                                }
                            });
                            statusLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showGuide();
                                }
                            });
                            break;
                    }
                } else {
                    // With no custom data, a local custom int of -1 marks a failed send and
                    // produces the same resend overlay as type "2"; any other value hides the
                    // overlay.
                    boolean ifFailedMsg = ((V2TIMMessage) message).getLocalCustomInt() == -1;
                    if (ifFailedMsg) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusLayout.setBackground(null);
                        sendStatusIng.setVisibility(View.VISIBLE);
                        statusImg.setImageResource(R.mipmap.msg_resend_icon);
                        statusText.setText(itemView.getContext().getResources().getString(R.string.title_resend));
                        statusLayout.setOnClickListener(new View.OnClickListener() {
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
                    } else {
                        statusLayout.setVisibility(View.GONE);
                        sendStatusIng.setVisibility(View.GONE);
                    }

                }
            }


            // Every V2TIMMessage thumbnail gets a fixed 108 by 192 dp portrait box, whatever the
            // video's real dimensions are, unlike the scaled IMMessage path.
            ViewGroup.LayoutParams layoutParams = thumbImageView.getLayoutParams();
            layoutParams.width = SimpleDensityTools.dpToPx(108f);
            layoutParams.height = SimpleDensityTools.dpToPx(192f);
            thumbImageView.setLayoutParams(layoutParams);


            // The placeholder drawable shows until the snapshot loads; the remaining arguments are
            // passed as 0 and null.
            Loader.INSTANCE.load(url, thumbImageView, ContextCompat.getDrawable(context, R.mipmap.bg_p2p_iamge_mssage_default), 0, null);
        } else {
            // IMMessage path: the send-state overlay is only used for V2TIMMessage, so it is
            // hidden here in case a reused holder showed it earlier.
            statusLayout.setVisibility(View.GONE);
            sendStatusIng.setVisibility(View.GONE);
            VideoAttachment videoAttachment = (VideoAttachment) ((IMMessage) message).getAttachment();
            String path = videoAttachment.getPath();
            String thumbPath = videoAttachment.getThumbPath();


            if (!TextUtils.isEmpty(thumbPath)) { // 缩略图已经存在，显示之
                loadThumbnailImage(thumbPath, false);
            } else if (!TextUtils.isEmpty(path)) { // 从源文件生成缩略图
                loadThumbnailImage(thumbFromSourceFile(path), true);
            } else { // 下载缩略图
                loadThumbnailImage(null, false);
                // A download starts only when the attachment status is transferred or def; other
                // statuses, such as transferring, start no new request.
                if (((IMMessage) message).getAttachStatus() == AttachStatusEnum.transferred || ((IMMessage) message).getAttachStatus() == AttachStatusEnum.def) {
                    downloadAttachment();
                }
            }
            // Runs after the thumbnail is chosen so the progress cover reflects the current send
            // or transfer state.
            refreshStatus();
        }
    }

    /**
     * The avatar shows the peer for incoming rows (getUserID for V2TIMMessage, getFromAccount for
     * IMMessage) and the signed-in user for outgoing rows.
     */
    private void setHeadImageView() {

        AvatarView avatarView = isReceivedMessage() ? mAvLeft : mAvRight;
        AvatarView otherAvatar = isReceivedMessage() ? mAvRight : mAvLeft;

        otherAvatar.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        String account = message instanceof V2TIMMessage ? isReceivedMessage() ? ((V2TIMMessage) message).getUserID() : UserAccountProvider.instance().getUserId() :
                isReceivedMessage() ? ((IMMessage) message).getFromAccount() : UserAccountProvider.instance().getUserId();

        // The lookup result may be a TimUserInfoBean or a NimUserInfo; any other non-null type
        // leaves url and accId as empty strings and still calls updateAvatar. A null result
        // changes nothing, so the avatar keeps whatever a previous bind set.
        ImUserInfoManager.INSTANCE.getUserInfo(account, o -> {
            if (o != null) {
                String url = "";
                String accId = "";
                if (o instanceof TimUserInfoBean) {
                    url = ((TimUserInfoBean) o).getFaceUrl();
                    accId = ((TimUserInfoBean) o).getUserId();
                }
                if (o instanceof NimUserInfo) {
                    url = ((NimUserInfo) o).getAvatar();
                    accId = ((NimUserInfo) o).getAccount();
                }
                avatarView.updateAvatar(url);

                // Profile navigation is not wired in room mode. Outside it, taps on the user's own
                // avatar and on the "10009903" account do nothing.
                if (!Boolean.TRUE.equals(isInRoom)) {
                    String finalAccId = accId;
                    avatarView.setOnClickListener(v -> {
                        if (!TextUtils.equals(finalAccId, UserAccountProvider.instance().getUserId()) &&
                                !TextUtils.equals(finalAccId, "10009903")) {
                            Navigator.navToProfile(context, finalAccId);
                            // A behavior event is reported after each profile navigation from a
                            // video message avatar.
                            AppApi.uploadBehavior("消息", null, "点击", "一对一消息", "个人资料页", "点击头像");
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes an extracted frame to the attachment's thumbnail save path and returns that path. It
     * returns null when extraction fails, and loadThumbnailImage then shows the default image.
     */
    protected String thumbFromSourceFile(String path) {
        String thumb = ((VideoAttachment) ((IMMessage) message).getAttachment()).getThumbPathForSave();
        if (BitmapDecoder.extractThumbnail(path, thumb)) {
            return thumb;
        }

        return null;
    }

    /**
     * 计算显示区域
     *
     * @param path
     */
    private void setImageSize(String path) {
        // Bounds come from decoding the local file when possible. If that fails, image and video
        // messages fall back to the attachment's width and height. Other message types return
        // early, and the view keeps its previous size.
        int[] bounds = null;
        if (path != null) {
            bounds = BitmapDecoder.decodeBound(new File(path));
        }
        if (bounds == null) {
            // 本地尺寸不可用时，取服务器给的参数
            if (((IMMessage) message).getMsgType() == MsgTypeEnum.image) {
                ImageAttachment imageAttachment = (ImageAttachment) ((IMMessage) message).getAttachment();
                bounds = new int[]{
                        imageAttachment.getWidth(),
                        imageAttachment.getHeight()};
            } else if (((IMMessage) message).getMsgType() == MsgTypeEnum.video) {
                VideoAttachment videoAttachment = (VideoAttachment) ((IMMessage) message).getAttachment();
                bounds = new int[]{
                        videoAttachment.getWidth(),
                        videoAttachment.getHeight()};
            }
        }
        if (bounds == null) {
            return;
        }

        // The width and height are fitted between the minimum and maximum edges derived from the
        // screen width, and the result is applied to the current side's thumbnail only.
        ImageUtil.ImageSize displaySize = ImageUtil.getThumbnailDisplaySize(
                bounds[0], bounds[1],
                getImageMaxEdge(),
                getImageMinEdge());
        if (isReceivedMessage()) {
            ViewGroup.LayoutParams layoutParams = thumbnailLeft.getLayoutParams();
            layoutParams.width = displaySize.width;
            layoutParams.height = displaySize.height;
            thumbnailLeft.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = thumbnailRight.getLayoutParams();
            layoutParams.width = displaySize.width;
            layoutParams.height = displaySize.height;
            thumbnailRight.setLayoutParams(layoutParams);
        }

    }

    /**
     * 添加时间
     */
    private void setTimeTextView() {
        // With any adapter other than MsgAdapter, the time label is left untouched.
        if (getAdapter() instanceof MsgAdapter) {
            if (((MsgAdapter) getAdapter()).needShowTime(message)) {
                if (message instanceof IMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    String time = TimeUtil.getTimeShowString(((IMMessage) message).getTime(), false);
                    mTvTime.setText(time);
                }
                if (message instanceof V2TIMMessage) {
                    mTvTime.setVisibility(View.VISIBLE);
                    Long timstamp = ((V2TIMMessage) message).getTimestamp();
                    // A timestamp with exactly 10 digits is treated as seconds and multiplied by
                    // 1000, so 1234567890 becomes 1234567890000; longer values are used as they
                    // are.
                    String time = TimeUtil.getTimeShowString(String.valueOf(timstamp).length() == 10 ? timstamp * 1000 : timstamp, false);
                    mTvTime.setText(time);
                }
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh(Object message) {
        this.message = message;

        // When logging is off, the tip view is never touched and keeps its layout visibility.
        if (DebugLog.logIsOpen) {
            mDebugHistoryMsgTip.setVisibility(IMManager.INSTANCE.isTIM() && this.message instanceof IMMessage ? View.VISIBLE :
                    View.GONE);
        }
        setHeadImageView();
        setTimeTextView();
        setContent();
    }

    @Override
    public void onClick(View v) {
        // Both thumbnail ids share one path. The player receives the video location through the
        // MMKV key from PlayVideoActivity.getVideoPathTag() rather than through the navigation
        // call.
        switch (v.getId()) {
            case R.id.message_item_thumb_thumbnail_left:
            case R.id.message_item_thumb_thumbnail_right:
                if (message instanceof V2TIMMessage) {
                    V2TIMVideoElem option = ((V2TIMMessage) message).getVideoElem();
                    if (isReceivedMessage()) {
                        // Incoming V2TIMMessage videos need their URL fetched asynchronously. The
                        // element is saved in NativeDataHolder next to the URL before navigating,
                        // and a failed fetch opens nothing.
                        option.getVideoUrl(new V2TIMValueCallback<String>() {
                            @Override
                            public void onSuccess(String videoUrl) {

                                NativeDataHolder.saveData(PlayVideoActivity.getTimVideoVideoElemTag(), option);
                                MMKVUtil.getInstance().encodePrimitive(PlayVideoActivity.getVideoPathTag(), videoUrl);
                                Navigator.nav2PlayVideo(itemView.getContext());
                            }

                            @Override
                            public void onError(int code, String desc) {

                            }
                        });

                    } else {

                        // Outgoing V2TIMMessage videos play from the local file, and an empty path
                        // means the tap does nothing.
                        String uri = option.getVideoPath();
                        if (TextUtils.isEmpty(uri)) return;
                        MMKVUtil.getInstance().encodePrimitive(PlayVideoActivity.getVideoPathTag(), uri);
                        Navigator.nav2PlayVideo(itemView.getContext());
                    }
                }
                // IMMessage videos prefer the local file and fall back to the remote URL when no
                // local path exists.
                if (message instanceof IMMessage) {
                    VideoAttachment attachment = (VideoAttachment) ((IMMessage) message).getAttachment();
                    String uri = attachment.getPath();
                    if (TextUtils.isEmpty(uri)) {
                        uri = attachment.getUrl();
                    }
                    MMKVUtil.getInstance().encodePrimitive(PlayVideoActivity.getVideoPathTag(), uri);
                    Navigator.nav2PlayVideo(itemView.getContext());
                }

        }
    }

    /**
     * Forwards the message to the MsgAdapter's event listener as a failed-button click; with any
     * other adapter the tap does nothing.
     */
    private void showGuide() {
        if (adapter != null && adapter instanceof MsgAdapter) {
            ((MsgAdapter) adapter).getEventListener().onFailedBtnClick(message);
        }
    }

    /**
     * Skipped unless the attachment is a FileAttachment. The true argument to
     * MsgService.downloadAttachment requests the thumbnail rather than the full file.
     */
    protected void downloadAttachment() {
        if (((IMMessage) message).getAttachment() != null && ((IMMessage) message).getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(((IMMessage) message), true);
        }
    }

}
