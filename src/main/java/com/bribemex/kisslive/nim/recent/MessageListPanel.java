/*
 * Drives a one-to-one chat message list that can be backed by either the NIM SDK or the V2TIM SDK,
 * keeping both kinds of message object in one shared `items` list that MsgAdapter renders.
 * Construction wires the RecyclerView and pull-to-refresh, creates a MessageLoader whose
 * constructor immediately fetches the first page, and then registers the SDK observers. Received,
 * sent, revoked and status-changed messages flow through helpers that find rows by NIM UUID or
 * V2TIM msgID and notify the adapter by position. V2TIM media files are downloaded into cache
 * paths, and their rows are refreshed when a download completes. onDestroy nulls `container` and
 * unregisters observers, and the asynchronous callbacks check for that null before touching the
 * list.
 */
package com.bribemex.kisslive.nim.recent;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventSendImgOrVideoMsgStatus;
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal;
import com.bribemex.kisslive.im.TIMToolsKt;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.RecentManager;
import com.bribemex.kisslive.im.manager.SendMessageListener;
import com.bribemex.kisslive.im.nim_historical_msg_migration.NIMHistoricalMsgMigrationManage;
import com.bribemex.kisslive.model.MsgType;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.chatroom.module.BeRejectAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.ChatRoomLudoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.DynamicShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.EmojiAttachment;
import com.bribemex.kisslive.nim.chatroom.module.FriendMatchGreetAttachment;
import com.bribemex.kisslive.nim.chatroom.module.HelloCountAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PBalootInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PBilliardsInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PClobberAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PDominoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PGiftAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PLiarsMasterAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PMonsterCrushAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PNewLudoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PSnakesAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PStoreGiveAwayAttachment;
import com.bribemex.kisslive.nim.chatroom.module.P2PUmoInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RelationFeedBackAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RelationInviteAttachment;
import com.bribemex.kisslive.nim.chatroom.module.RoomShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.StrangerSettingTipAttachment;
import com.bribemex.kisslive.nim.chatroom.module.SweetGreetAttachment;
import com.bribemex.kisslive.nim.chatroom.module.TransferFeedBackAttachment;
import com.bribemex.kisslive.nim.chatroom.module.UserShareAttachment;
import com.bribemex.kisslive.nim.chatroom.module.WebShareAttachment;
import com.bribemex.kisslive.nim.recent.adapter.MsgAdapter;
import com.bribemex.kisslive.nim.recent.listener.TAdapterDelegate;
import com.bribemex.kisslive.nim.recent.uinfo.UserInfoHelper;
import com.bribemex.kisslive.nim.recent.uinfo.UserInfoObservable;
import com.bribemex.kisslive.nim.recent.viewholder.MsgViewHolderFactory;
import com.bribemex.kisslive.nim.recent.viewholder.TViewHolder;
import com.bribemex.kisslive.nim.session.extension.CustomAttachParser;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.helper.MessageListPanelHelper;
import com.bribemex.kisslive.nim.session.module.Container;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.ListViewUtil;
import com.bribemex.kisslive.util.LogHelper;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.ViewUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.NIMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Extends V2TIMAdvancedMsgListener so that registerObservers can add this object itself as the
 * V2TIM message listener. Implements TAdapterDelegate so that MsgAdapter asks this class for item
 * types and view holders.
 */
public class MessageListPanel extends V2TIMAdvancedMsgListener implements TAdapterDelegate {

    /**
     * Read once in initListView, before the loader starts. When V2TIM history runs out and this
     * flag is true, paging switches to the local NIM history.
     */
    private boolean hasNIMHistoricalMsg = false;
    /**
     * Set when a V2TIM page comes back empty, or on the account-missing error path. Once set,
     * pull-to-refresh loads NIM history instead of asking V2TIM again.
     */
    private boolean noMoreTIMHistoryMsg = false;

    // message list view
    private RecyclerView mRv;
    /**
     * Mixed list of IMMessage and V2TIMMessage objects. The same instance is handed to MsgAdapter,
     * so every structural change here must be followed by an adapter notify call. It becomes null
     * after onDestroy.
     */
    private List<Object> items;
    private MsgAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    // 会话信息
    private Container container;

    // 加载消息记录
    private MessageLoader loader;

    private final View mRootView;

    /**
     * Only forwarded to MsgViewHolderFactory when view holders are created. The two-argument
     * constructor leaves it false.
     */
    private Boolean isInRoom = false;

    /**
     * Created lazily on the first registration and reused, so a later unregister removes the same
     * instance.
     */
    private UserInfoObservable.UserInfoObserver uinfoObserver;

    // 按消息时间升序排序
    private static final Comparator<Object> comp = (o1, o2) -> {
        long time1 = 0, time2 = 0;
        if (o1 instanceof V2TIMMessage) {
            time1 = ((V2TIMMessage) o1).getTimestamp() * 1000L;
        } else {
            time1 = ((IMMessage) o1).getTime();
        }
        if (o2 instanceof V2TIMMessage) {
            time2 = ((V2TIMMessage) o2).getTimestamp() * 1000L;
        } else {
            time2 = ((IMMessage) o2).getTime();
        }
        return Long.compare(time1, time2);
    };

    /**
     * Collections.sort is stable, so messages with the same millisecond time keep their insertion
     * order. Null or empty lists are left untouched.
     */
    private void sortMessages(){
        if (items == null || items.isEmpty()) {
            return;
        }
        Collections.sort(items, comp);
    }


    /**
     * `from` is used only in log lines. For each image variant that has a URL, the file is
     * downloaded into the cache unless it already exists there. Only the completion of the type-0
     * variant refreshes the matching row, so one message with several variants triggers at most
     * one row update.
     */
    private void downloadTIMImageMsgImageFiles(String from, V2TIMMessage msg){
        DebugLog.e("WMAGCXZEZBDG", "_");
        DebugLog.e("WMAGCXZEZBDG", "MessageListPanel : downloadTIMImageMsgImageFiles --> from = " + from + ", msgID = " + msg.getMsgID());

        // A message sent by the logged-in user that still has a local path is already shown from
        // that file, so nothing is fetched for it.
        if(msg.isSelf() && !TextUtils.isEmpty(msg.getImageElem().getPath())){
            DebugLog.e("WMAGCXZEZBDG", "本条消息是登录用户自己发送的，且本地路径不为空，直接返回 !!!");
            return;
        }

        List<V2TIMImageElem.V2TIMImage> images = msg.getImageElem().getImageList();
        DebugLog.e("WMAGCXZEZBDG", "本条消息包含的图片数量 = " + images.size());

        // This counter exists only to number the images in the log output.
        int i = 0;

        for (V2TIMImageElem.V2TIMImage image : images) {
            DebugLog.e("WMAGCXZEZBDG", "准备开始下载第 [" + i +"] 张图片 --> 尺寸 = " + TIMToolsKt.getImageSizeDesc(image.getType()));
            i += 1;

            if(TextUtils.isEmpty(image.getUrl())){
                DebugLog.e("WMAGCXZEZBDG", "目标图片URL为空！！！");
                continue;
            }

            String uuid = image.getUUID();
            int imageType = image.getType();
            long imageSize = image.getSize();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

//            服务器拉取回来的图片，会被下载到缓存目录的 image/ 下.
            String imagePath = IMManager.INSTANCE.getCACHE_URL() + "image/" + UserAccountProvider.instance().getUserId() + uuid;
            if(!(new File(imagePath)).exists()){
                DebugLog.e("WMAGCXZEZBDG", "目标图片还未下载到本地，开始下载 --> imagePath = " + imagePath);
                image.downloadImage(imagePath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        DebugLog.e("WMAGCXZEZBDG", "_");
                        DebugLog.e("WMAGCXZEZBDG", "onError --> msgID = " + msg.getMsgID() + ", code = " + code + ", desc = " + desc);
                        DebugLog.e("WMAGCXZEZBDG", "imagePath = " + imagePath);
                    }

                    @Override
                    public void onSuccess() {
                        DebugLog.e("WMAGCXZEZBDG", "_");
                        DebugLog.e("WMAGCXZEZBDG", "onSuccess --> msgID = " + msg.getMsgID());
                        DebugLog.e("WMAGCXZEZBDG", "imagePath = " + imagePath);

                        // onDestroy sets container to null, and a download can finish after that,
                        // so this return keeps the callback away from the nulled adapter and list.
                        if(container == null){
                            // 界面已经销毁
                            DebugLog.e("WMAGCXZEZBDG", "界面已经销毁 !!!");
                            return;
                        }

                        if(imageType != 0){
//                            非原图不刷新列表
                            DebugLog.e("WMAGCXZEZBDG", "只有原图下载完成后，才会刷新列表 !!!");
                            return;
                        }

//                        找到本条消息的索引位置 position，然后刷新列表
                        ListIterator<Object> iterator = adapter.getItems().listIterator();
                        while (iterator.hasNext()) {
                            Object obj = iterator.next();

                            if(!(obj instanceof V2TIMMessage)){
                                continue;
                            }

                            V2TIMMessage tIMMessage = (V2TIMMessage) obj;
                            if(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE != tIMMessage.getElemType()){
                                continue;
                            }

                            if(!Objects.equals(msg.getMsgID(), tIMMessage.getMsgID())){
                                continue;
                            }

                            // next() 之后，当前元素的位置是 iterator.nextIndex() - 1
                            int position = iterator.nextIndex() - 1;
                            DebugLog.e("WMAGCXZEZBDG", "刷新列表 --> position = " + position);
                            // Any exception thrown by the notify is swallowed, so a position that
                            // has gone stale cannot crash the download callback.
                            try {
                                adapter.notifyItemChanged(position);
                            }catch (Exception e){
                            }

//                            找到本条消息的索引位置，刷新列表，退出本次循环
                            break;
                        }
                    }
                });
            }else {
                DebugLog.e("WMAGCXZEZBDG", "目标图片已经下载到本地，无需重复下载 --> imagePath = " + imagePath);
            }
        }
    }

    /**
     * The local path comes from TIMToolsKt, and the download runs only when no file exists there.
     * On success the row is found by the sound UUID, not by msgID, and only the first matching
     * sound row is refreshed. Download errors are ignored.
     */
    private void downloadTIMAudioMsgSoundFile(V2TIMMessage msg){
        V2TIMSoundElem soundElem = msg.getSoundElem();
        String uuid = soundElem.getUUID();

        String soundPath = TIMToolsKt.getAudioMsgSoundFileLocalStoragePath(msg);
        if(!(new File(soundPath)).exists()) {
//        如果语音还未下载
            soundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                }

                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess() {
                    // The same destroyed-screen guard as in the image download, because this
                    // callback can also outlive the panel.
                    if (container == null) {
                        return;
                    }

                    ListIterator<Object> iterator = adapter.getItems().listIterator();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();

                        if (!(obj instanceof V2TIMMessage)) {
                            continue;
                        }

                        V2TIMMessage tIMMessage = (V2TIMMessage) obj;
                        if (V2TIMMessage.V2TIM_ELEM_TYPE_SOUND != tIMMessage.getElemType()) {
                            continue;
                        }

                        if (!Objects.equals(uuid, tIMMessage.getSoundElem().getUUID())) {
                            continue;
                        }

//                        找到本条消息的索引位置，刷新该条目，退出本次循环
                        adapter.notifyItemChanged(iterator.nextIndex() - 1);
                        break;
                    }
                }
            });
        }
    }

    /**
     * Only the video snapshot is fetched here, not the video itself. Its cache path joins the
     * cache directory, "video_snapshot" and the snapshot UUID, and an existing file skips the
     * download.
     */
    private void downloadTIMVideoMsgSnapshotImage(V2TIMMessage msg){
        V2TIMVideoElem videoElem = msg.getVideoElem();

        String snapshotUUID = videoElem.getSnapshotUUID();
        long snapshotSize = videoElem.getSnapshotSize();
        int snapshotWidth = videoElem.getSnapshotWidth();
        int snapshotHeight = videoElem.getSnapshotHeight();

        String videoUUID = videoElem.getVideoUUID();
        long videoSize = videoElem.getVideoSize();
        int videoDuration = videoElem.getDuration();

        String snapshotPath = IMManager.INSTANCE.getCACHE_URL() + "video_snapshot" + snapshotUUID;
        if(!(new File(snapshotPath).exists())) {
//        如果视频截图还未下载
            videoElem.downloadSnapshot(snapshotPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                }

                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess() {
                    if (container == null) {
                        return;
                    }

                    // On success the row is matched by snapshot UUID among video messages, and
                    // only that row is refreshed.
                    ListIterator<Object> iterator = adapter.getItems().listIterator();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();

                        if (!(obj instanceof V2TIMMessage)) {
                            continue;
                        }

                        V2TIMMessage tIMMessage = (V2TIMMessage) obj;
                        if (V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO != tIMMessage.getElemType()) {
                            continue;
                        }

                        if (!Objects.equals(snapshotUUID, tIMMessage.getVideoElem().getSnapshotUUID())) {
                            continue;
                        }

//                        找到本条消息的索引位置，刷新该条目，退出本次循环
                        adapter.notifyItemChanged(iterator.nextIndex() - 1);
                        break;
                    }
                }
            });
        }
    }

    /**
     * Receives MsgAdapter's row events: taps on the failed-status button and long clicks.
     */
    private class MsgItemEventListener implements MsgAdapter.ViewHolderEventListener {

        /**
         * For a NIM message still in the list, the row is set to sending, removed through
         * deleteItem (which also deletes it from NIM history) and appended again at the bottom
         * through onMsgSend, and the message is then resent. For a V2TIM message, the row is moved
         * in the same way, the local stored copy is deleted, and the message is sent again through
         * IMManager with a listener whose callbacks do nothing.
         */
        private void resendMessage(Object msg) {

            if(msg instanceof IMMessage){
                IMMessage message = (IMMessage) msg;

                int index = getItemIndex(message.getUuid());
                if (index >= 0 && index < items.size()) {
                    Object tempMsg = items.get(index);
                    if(tempMsg instanceof IMMessage){
                        IMMessage item = (IMMessage) tempMsg;
                        item.setStatus(MsgStatusEnum.sending);
                        deleteItem(item, true);
                        onMsgSend(item);
                    }
                }

                // This resend is issued even when the message was not found in the list.
                NIMClient.getService(MsgService.class).sendMessage(message, true);
            }else if(msg instanceof V2TIMMessage){
                V2TIMMessage tIMMessage = (V2TIMMessage) msg;
                int index = getItemIndex(tIMMessage.getMsgID());
                if (index >= 0 && index < items.size()) {
                    Object tempMsg = items.get(index);
                    if(tempMsg instanceof V2TIMMessage){
                        V2TIMMessage item = (V2TIMMessage) tempMsg;
                        deleteItem(item, true);
                        onMsgSend(item);
                    }
                }

                V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(tIMMessage, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("ddddddd", "del success");
                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });

                IMManager.INSTANCE.sendMessageTim(tIMMessage.getUserID(), tIMMessage, MsgType.NORMAL, container.activity, new WeakReference<>(new SendMessageListener() {
                    @Override
                    public void clearInputView() {

                    }

                    @Override
                    public void onMessageSend() {

                    }

                    @Override
                    public void onMessageSendFailed() {

                    }

                    @Override
                    public void onMessageSendProgress(float progress, String progressDesc) {

                    }

                    @Override
                    public void onMessageSendSuccess(String msgId) {

                    }
                }));
            }
        }

        /**
         * Called for messages whose media is missing locally or which failed to arrive. Its body
         * is empty, so those cases cause no visible action here.
         */
        private void showReDownloadConfirmDlg(final Object msg) {
        }

        /**
         * For NIM: an outgoing message that failed is resent; an outgoing file message whose path
         * and thumb path are both empty leads to the redownload dialog; any other outgoing message
         * is resent; incoming messages lead to the redownload dialog. For V2TIM, the branches are
         * chosen by isSelf, the send status and localCustomInt.
         */
        @Override
        public void onFailedBtnClick(Object msg) {
            if(msg instanceof IMMessage){
                IMMessage message = (IMMessage) msg;
                if ((message.getDirect() == MsgDirectionEnum.Out)) {
                    if (message.getStatus() == MsgStatusEnum.fail) {
                        resendMessage(msg);
                    } else if (message.getAttachment() instanceof FileAttachment) {
                        FileAttachment attachment = (FileAttachment) message.getAttachment();
                        boolean fileNotExist = TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath());
                        if (fileNotExist) {
                            showReDownloadConfirmDlg(msg);
                        }
                    } else {
                        resendMessage(msg);
                    }
                } else {
                    // 接收失败的消息
                    showReDownloadConfirmDlg(msg);
                }
            }else if(msg instanceof V2TIMMessage){
                V2TIMMessage message = (V2TIMMessage) msg;
                if((message.isSelf())){
                    // A self-sent message that did not fail and whose localCustomInt is not -1 is
                    // treated as sent, so only missing local media (image, sound or video path
                    // empty) and non-media types lead to the dialog. A failed status or a
                    // localCustomInt of -1 falls through to the resend branch.
                    if(message.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL && message.getLocalCustomInt() != -1){
                        if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE){
                            V2TIMImageElem imageElem = message.getImageElem();
                            if(imageElem != null){
                                if(TextUtils.isEmpty(imageElem.getPath())){
                                    showReDownloadConfirmDlg(msg);
                                }
                            }
                        }else if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND){
                            V2TIMSoundElem soundElem = message.getSoundElem();
                            if(soundElem != null){
                                if(TextUtils.isEmpty(soundElem.getPath())){
                                    showReDownloadConfirmDlg(msg);
                                }
                            }
                        }else if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO){
                            V2TIMVideoElem videoElem = message.getVideoElem();
                            if(videoElem != null){
                                if(TextUtils.isEmpty(videoElem.getVideoPath())){
                                    showReDownloadConfirmDlg(msg);
                                }
                            }
                        }else{
                            showReDownloadConfirmDlg(msg);
                        }
                    }else{
                        resendMessage(msg);
                        if(items == null || items.isEmpty()){
                            return;
                        }
                        // The row is looked up again by msgID after the resend, since
                        // resendMessage moved it. The first match gets localCustomInt 2 and empty
                        // local data, and only that row is refreshed.
                        for (int i = 0; i < items.size(); i++) {
                            if(items.get(i) instanceof V2TIMMessage){
                                V2TIMMessage item = (V2TIMMessage) items.get(i);
                                if(TextUtils.equals(item.getMsgID(),message.getMsgID())){
                                    item.setLocalCustomInt(2);
                                    item.setLocalCustomData("");
                                    adapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                        }
                    }
                }else{
                    showReDownloadConfirmDlg(msg);
                }
            }
        }

        /**
         * Always returns true, so the long click counts as consumed even when the proxy disables
         * long-click actions.
         */
        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, Object item) {
            if (container.proxy.isLongClickEnabled()) {
                showLongClickAction(item);
            }
            return true;
        }

        private void showLongClickAction(Object message) {
            onNormalLongClick(message);
        }

        private void onNormalLongClick(Object o) {

        }
    }

    /**
     * Leaves isInRoom false. Both constructors finish in initListView, which also starts loading.
     */
    public MessageListPanel(View rootView, Container container) {
        mRootView = rootView;
        this.container = container;

        initListView();
    }

    public MessageListPanel(View rootView, Container container, Boolean isInRoom) {
        mRootView = rootView;
        this.container = container;
        this.isInRoom = isInRoom;

        initListView();
    }

    /**
     * The order matters here. The NIM-history flag is read before the loader exists, because the
     * loader's constructor starts a V2TIM load whose callback reads it. `items` is created before
     * the adapter, which keeps that same list.
     */
    private void initListView() {
        hasNIMHistoricalMsg = NIMHistoricalMsgMigrationManage.INSTANCE.hasFriendHistoricalMsg(container.account);

        items = new ArrayList<>();

        adapter = new MsgAdapter(container.activity, items, this);
        // Stable ids and disabled change animations keep the many single-row notifyItemChanged
        // calls from download callbacks from making rows flash.
        adapter.setHasStableIds(true);
        adapter.setEventListener(new MsgItemEventListener());
        mRv = mRootView.findViewById(R.id.recyclerView);
        ViewUtil.setNoFlash(mRv);
        ((SimpleItemAnimator) mRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mRv.requestDisallowInterceptTouchEvent(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.activity,
                LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(adapter);

        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        // In NIM mode every pull loads older NIM history. In V2TIM mode it loads more V2TIM
        // history until that runs out, and then loads NIM history if there is any. A missing
        // loader or any exception ends the spinner at once; otherwise the load callbacks call
        // finishRefresh.
        refreshLayout.setOnRefreshListener(layout -> {
            DebugLog.e("XMALQTIQJKVZ", "_");
            DebugLog.e("XMALQTIQJKVZ", "触发消息列表的下拉刷新回调 -->");
            try {
                if (loader != null) {
                    if(IMManager.INSTANCE.isNIM()){
                        loader.loadNIMFromLocal();
                    }else{
                        if (hasNIMHistoricalMsg && noMoreTIMHistoryMsg) {
//                        刷新本地【云信】历史消息
                            DebugLog.e("XMALQTIQJKVZ", "本地有【云信】历史消息需要迁移 并且 已经没有更多【腾讯】历史消息了, 此时需要去拉取【云信】历史消息 -->");
                            loader.loadNIMFromLocal();
                        } else {
//                          拉取更多【腾讯】历史消息
                            loader.loadTIMMessageList();
                        }
                    }
                } else {
                    layout.finishRefresh();
                }
            } catch (Exception e) {
                layout.finishRefresh();
            }
        });

        // Constructing the loader triggers the first page load, so observers are registered only
        // after it has been created.
        loader = new MessageLoader();
        registerObservers(true);
    }


    /**
     * 加载消息
     */
    private class MessageLoader {
        private final static int LOAD_MESSAGE_COUNT = 20;
        private boolean firstLoad = true;
        /**
         * Null asks V2TIM for the newest page. The SDK returns a page newest-first, so the last
         * element of each non-empty page is the oldest message and becomes the anchor for the
         * next, older page.
         */
        private V2TIMMessage lastTIMMsg = null;

        public MessageLoader() {
            DebugLog.e("XMALQTIQJKVZ", "_");
            DebugLog.e("XMALQTIQJKVZ", "进入私聊界面，开始加载历史消息 --> IMType = " + (IMManager.INSTANCE.isTIM() ? "腾讯" : "云信")
                    + ", friendUID = " + container.account
            );
            DebugLog.e("XMALQTIQJKVZ", "开始加载首屏历史消息 -->");
            if (IMManager.INSTANCE.isTIM()) {
                loadTIMMessageList();
            } else {
                loadNIMFromLocal();
            }
        }

        /**
         * The oldest displayed row, items[0], anchors the QUERY_OLD request. When the list is
         * empty, or a V2TIM message sits at index 0, an empty message with time 0 for this session
         * is used instead.
         */
        private IMMessage anchorOfNim() {
            if (items.isEmpty()) {
                return MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
            } else {
                Object msg = items.get(0);
                if (msg instanceof IMMessage) {
                    return (IMMessage) msg;
                } else {
                    return MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
                }
            }
        }

        /*
            从本地数据库中加载【云信】历史消息.
         */
        private void loadNIMFromLocal() {
            DebugLog.e("XMALQTIQJKVZ", "_");
            DebugLog.e("XMALQTIQJKVZ", "loadNIMFromLocal --> 异步加载【云信】历史消息 ...");
            // The query is asynchronous, and its results arrive in `callback`, which hands them to
            // onNIMMessageLoaded.
            NIMClient.getService(MsgService.class).queryMessageListEx(anchorOfNim(), QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true).setCallback(callback);
        }

        /**
         * Handles each V2TIM history page: it switches to NIM history when V2TIM has nothing more,
         * and otherwise starts media downloads and merges the page into the list.
         */
        private V2TIMValueCallback<List<V2TIMMessage>> getC2CHistoryMessageListCallback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                DebugLog.e("XMALQTIQJKVZ", "_");
                DebugLog.e("XMALQTIQJKVZ", "loadTIMMessageList --> onError : code = " + code+ ", desc = " + desc);

                if(container == null){
                    DebugLog.e("XMALQTIQJKVZ", "!!! 私聊界面已经销毁 !!!");
                    return;
                }

                /*
                    错误码 70107 表示请求的用户账号在【腾讯】不存在.
                    如果用户有【云信】历史消息，需要加载本地的【云信】历史消息
                 */
                if (code == 70107 && NIMHistoricalMsgMigrationManage.INSTANCE.hasFriendHistoricalMsg(container.account)) {
                    DebugLog.e("XMALQTIQJKVZ", "请求的用户账号在【腾讯】不存在。并且该用户本地有【云信】历史消息，需要迁移, 那么就尝试加载本地的【云信】历史消息 -->");
                    // Setting this flag means later pull-to-refresh gestures also go to NIM and do
                    // not retry V2TIM.
                    noMoreTIMHistoryMsg = true;
                    loadNIMFromLocal();
                }else{
                    // For every other error the spinner is stopped and the list is left unchanged.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                DebugLog.e("XMALQTIQJKVZ", "_");
                DebugLog.e("XMALQTIQJKVZ", "loadTIMMessageList --> onSuccess -->");
                DebugLog.e("XMALQTIQJKVZ", "本次加载的【腾讯】历史消息总数 = " + list.size() );
                TIMToolsKt.printTIMP2PMsgList("XMALQTIQJKVZ", list);

                if(container == null){
                    DebugLog.e("XMALQTIQJKVZ", "!!! 私聊界面已经销毁 !!!");
                    return;
                }

                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

                // An empty or null page marks V2TIM history as exhausted for the rest of this
                // screen's life.
                noMoreTIMHistoryMsg = CollectionUtil.isEmpty(list);

                if(noMoreTIMHistoryMsg){
                    DebugLog.e("XMALQTIQJKVZ", "本地已经没有更多【腾讯】历史消息了.");
                    if(hasNIMHistoricalMsg){
                        DebugLog.e("XMALQTIQJKVZ", "该用户本地有【云信】历史消息，需要迁移, 就尝试去请求【云信】历史消息 -->");
                        loadNIMFromLocal();
                    }else{
                        DebugLog.e("XMALQTIQJKVZ", "本地已经没有更多【腾讯】历史消息, 且该用户本地没有【云信】历史消息需要迁移, 此时禁掉下拉刷新功能.");
                        // Even with nothing loaded, the first load still runs onTIMMessageLoaded
                        // with the empty list, so the initial full refresh, the scroll and the
                        // reset of firstLoad happen.
                        if(firstLoad){
                            onTIMMessageLoaded(list);
                        }
                    }
                }else {
                    lastTIMMsg = list.get(list.size() - 1);

                    // Downloads start before the rows are added, which is acceptable because each
                    // completion callback searches adapter.getItems() at the time it finishes and
                    // so still finds the row.
                    for (V2TIMMessage msg : list) {
                        if(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO == msg.getElemType()){
                            downloadTIMVideoMsgSnapshotImage(msg);
                        }else if(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE == msg.getElemType()){
                            downloadTIMImageMsgImageFiles("加载本地历史消息", msg);
                        }else if(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND == msg.getElemType()){
                            downloadTIMAudioMsgSoundFile(msg);
                        }
                    }

                    onTIMMessageLoaded(list);
                }
            }
        };

        private void loadTIMMessageList() {
            DebugLog.e("XMALQTIQJKVZ", "_");
            DebugLog.e("XMALQTIQJKVZ", "loadTIMMessageList --> 异步加载【腾讯】历史消息 ...");
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(container.account, LOAD_MESSAGE_COUNT, lastTIMMsg, getC2CHistoryMessageListCallback);
        }

        /**
         * A null message list is replaced with an empty one so that logging and onNIMMessageLoaded
         * need no null checks. nimAllLoaded is used only for the log line.
         */
        private final RequestCallback<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                DebugLog.e("XMALQTIQJKVZ", "_");
                DebugLog.e("XMALQTIQJKVZ", "loadNIMFromLocal --> 异步加载【云信】历史消息完成 -->");

                if (messages == null) {
                    messages = new ArrayList<>(0);
                }

                if(DebugLog.logIsOpen){
                    if (code == ResponseCode.RES_SUCCESS) {
                        DebugLog.e("XMALQTIQJKVZ", "【云信】API请求成功.");
                        if (!messages.isEmpty()) {
                            DebugLog.e("XMALQTIQJKVZ", "本次加载的历史消息总数 = " + messages.size() );
                        } else {
                            DebugLog.e("XMALQTIQJKVZ", "本地已经没有更多【云信】历史消息了.");
                        }
                    } else {
                        DebugLog.e("XMALQTIQJKVZ", "【云信】API请求失败, code = " + code + ", exception = " + (exception != null ? exception.getMessage() : "null"));
                    }
                }

                if(container == null){
                    DebugLog.e("XMALQTIQJKVZ", "!!! 私聊界面已经销毁 !!!");
                    return;
                }

                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

                boolean nimAllLoaded = code == ResponseCode.RES_SUCCESS && messages.isEmpty();
                onNIMMessageLoaded(messages);
                if (nimAllLoaded) {
                    DebugLog.e("XMALQTIQJKVZ", "本地已经没有更多【云信】历史消息, 此时禁掉下拉刷新功能.");
                }
            }
        };

        /**
         * On the first load, messages already added by sending or receiving are removed from
         * `items` when isTheSame matches a loaded one, so the loaded copy replaces them. Loaded
         * messages are then prepended in order, without sorting.
         */
        private void onNIMMessageLoaded(List<IMMessage> messages) {
            if (items == null || messages == null) {
                return;
            }

            if (firstLoad && !items.isEmpty()) {
                // 第一次加载，如果已经有其他消息在列表里了（如发送消息，接收消息等），要进行去重
                for (IMMessage message : messages) {
                    for (Object msg : items) {
                        if (msg instanceof IMMessage && ((IMMessage) msg).isTheSame(message)) {
                            items.remove(msg);
                            break;
                        }
                    }
                }
            }

            List<IMMessage> addedListItems = new ArrayList<>();
            for (IMMessage message : messages) {

//                遇到发给自己的匹配/甜蜜打招呼消息时，停止添加
                if(message.getAttachment() instanceof FriendMatchGreetAttachment && TextUtils.equals(UserAccountProvider.instance().getUserId(), ((FriendMatchGreetAttachment) message.getAttachment()).userId)){
                    break;
                }
                if(message.getAttachment() instanceof SweetGreetAttachment && TextUtils.equals(UserAccountProvider.instance().getUserId(), ((SweetGreetAttachment) message.getAttachment()).userId)){
                    break;
                }

                addedListItems.add(message);
            }

            // 加载的是历史记录，要加到当前消息的前面
            items.addAll(0, addedListItems);

            // Receipts and scrolling apply only to the first page. Older pages keep the user's
            // scroll position and get a ranged insert at index 0 instead of a full refresh.
            if (firstLoad) {
                ListViewUtil.scrollToBottom(mRv);
                sendReceipt();
            }

            adapter.updateShowTimeItem(items, true, firstLoad);
            updateReceipt(items);

            if (firstLoad) {
                refreshMessageList();
            } else {
                adapter.notifyItemRangeInserted(0, addedListItems.size());
            }

            setLocalRelationInviteState();

            firstLoad = false;
        }

        /**
         * De-duplicates by msgID on the first load, appends the page, and then sorts the whole
         * list by time, so the SDK's newest-first order does not matter.
         */
        private void onTIMMessageLoaded(List<V2TIMMessage> doneList) {
            if(firstLoad && !items.isEmpty()){
//                防止数据重复
                for(V2TIMMessage msg: doneList){
                    for(Object msgItem: items){
                        if(msgItem instanceof V2TIMMessage && ((V2TIMMessage) msgItem).getMsgID().equals(msg.getMsgID())){
                            items.remove(msgItem);
                            break;
                        }
                    }
                }
            }
            items.addAll(doneList);

            sortMessages();
            adapter.updateShowTimeItem(items, true, true);
            setLocalRelationInviteState();

            if(firstLoad){
                refreshMessageList();
                ListViewUtil.scrollToBottom(mRv);
            }else {
                // After sorting, an older page lands at the front. For example, with 12 rows
                // already shown and 20 older messages loaded, the new rows occupy positions 0 to
                // 19, which matches the ranged insert.
                adapter.notifyItemRangeInserted(0, doneList.size());
            }

            firstLoad = false;
        }
    }

    @Override
    public TViewHolder viewHolderAtItemType(int itemType, ViewGroup parent) {
        return MsgViewHolderFactory.getViewHolderByType(itemType, parent, isInRoom);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * NIM messages return their MsgTypeEnum value, except that the value 100 is resolved further
     * by attachment class, with -1 for an unknown attachment. V2TIM text, image, sound and video
     * return the matching NIM MsgTypeEnum values, so both SDKs share view holders. V2TIM custom
     * elements return the "type" field of their JSON payload, and everything else returns -1.
     */
    @Override
    public int getItemType(int position) {
        Object item = items.get(position);
        if (item instanceof IMMessage) {
            IMMessage msg = (IMMessage) items.get(position);
            int type = msg.getMsgType().getValue();
            if (type == 100) {
                MsgAttachment attachment = msg.getAttachment();
                if (attachment instanceof P2PGiftAttachment)
                    return 8;
                else if (attachment instanceof ChatRoomInviteAttachment)
                    return 111;
                else if (attachment instanceof RoomShareAttachment)
                    return 113;
                else if (attachment instanceof UserShareAttachment)
                    return 114;
                else if (attachment instanceof WebShareAttachment)
                    return 115;
                else if (attachment instanceof DynamicShareAttachment)
                    return 116;
                else if (attachment instanceof FriendMatchGreetAttachment)
                    return 117;
                else if (attachment instanceof SweetGreetAttachment)
                    return 118;
                else if (attachment instanceof HelloCountAttachment)
                    return -4;
                else if (attachment instanceof StrangerSettingTipAttachment)
                    return -2;
                else if (attachment instanceof BeRejectAttachment)
                    return -3;
                else if (attachment instanceof EmojiAttachment)
                    return 61;
                else if (attachment instanceof ChatRoomLudoInviteAttachment)
                    return 252;
                else if (attachment instanceof P2PDominoInviteAttachment)
                    return 261;
                else if (attachment instanceof P2PNewLudoInviteAttachment)
                    return 266;
                else if (attachment instanceof P2PBilliardsInviteAttachment)
                    return 269;
                else if (attachment instanceof P2PLiarsMasterAttachment)
                    return 318;
                else if (attachment instanceof P2PMonsterCrushAttachment)
                    return 319;
                else if (attachment instanceof P2PSnakesAttachment)
                    return 317;
                else if (attachment instanceof P2PClobberAttachment)
                    return 321;
                else if (attachment instanceof RelationInviteAttachment)
                    return 254;
                else if (attachment instanceof RelationFeedBackAttachment)
                    return 256;
                else if (attachment instanceof P2PUmoInviteAttachment)
                    return 281;
                else if (attachment instanceof TransferFeedBackAttachment)
                    return 283;
                else if (attachment instanceof P2PStoreGiveAwayAttachment)
                    return 287;
                else if(attachment instanceof P2PBalootInviteAttachment)
                    return 293;
                else
                    return -1;
            }
            return type;
        }else if(item instanceof V2TIMMessage){
            // RelationInviteAttachment maps to 254 above, and setLocalRelationInviteState looks
            // for the same 254 in V2TIM custom payloads, so both SDKs use one number space for
            // custom rows.
            V2TIMMessage timMessage = (V2TIMMessage) items.get(position);
            int type = timMessage.getElemType();
            switch (type){
                case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                    return MsgTypeEnum.text.getValue();
                case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                    return MsgTypeEnum.image.getValue();
                case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                    return MsgTypeEnum.audio.getValue();
                case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                    return MsgTypeEnum.video.getValue();
                default:
                    if(type == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM){
                        return getCustomBusinessId(timMessage);
                    }else{
                        return -1;
                    }
            }
        }else{
            return -1;
        }
    }

    /**
     * Returns false for every view type.
     */
    @Override
    public boolean enabled(int viewType) {
        return false;
    }

    // 获取自定义业务
    private static int getCustomBusinessId(V2TIMMessage tIMMessage) {
        int type = -1;
        try {
            V2TIMCustomElem tIMCustomElem = tIMMessage.getCustomElem();
            if (null != tIMCustomElem && null != tIMCustomElem.getData() && 0 != tIMCustomElem.getData().length) {
                String data = new String(tIMCustomElem.getData());
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject.containsKey("type")) {
                    type = jsonObject.getIntValue("type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    // 自定义消息接收
    private void receivedCustomMessage(V2TIMMessage nimMessage) {
        V2TIMCustomElem tIMCustomElem = nimMessage.getCustomElem();
        if (null != tIMCustomElem && null != tIMCustomElem.getData() && 0 != tIMCustomElem.getData().length) {
            String data = new String(tIMCustomElem.getData());
            LogHelper.logFromIM("customData:" + data);
        }
    }

    /**
     * The same flag both registers and unregisters. In NIM mode it covers five MsgServiceObserve
     * observers, the user-info observer and the local-message observer. In V2TIM mode it adds or
     * removes this object as the advanced message listener. The IM mode is read on each call.
     */
    private void registerObservers(boolean register) {
        if (IMManager.INSTANCE.isNIM()) {
            MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
            service.observeMsgStatus(messageStatusObserver, register);
            service.observeAttachmentProgress(attachmentProgressObserver, register);
            service.observeRevokeMessage(revokeMessageObserver, register);
            service.observeReceiveMessage(incomingMessageObserver, register);
            service.observeMessageReceipt(messageReceiptObserver, register);

            if (register) {
                registerUserInfoObserver();
            } else {
                unregisterUserInfoObserver();
            }
            MessageListPanelHelper.getInstance().registerObserver(incomingLocalMessageObserver, register);
        }
        if (IMManager.INSTANCE.isTIM()) {
            if (register) {
                V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
            } else {
                V2TIMManager.getMessageManager().removeAdvancedMsgListener(this);
            }
        }
    }

    /**
     * In a P2P session the whole list is refreshed only when the changed accounts include the peer
     * or the current account. For any other session type, every change refreshes it.
     */
    private void registerUserInfoObserver() {
        if (uinfoObserver == null) {
            uinfoObserver = new UserInfoObservable.UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    if (container.sessionType == SessionTypeEnum.P2P) {
                        if (accounts.contains(container.account) || accounts.contains(IMCache.getAccount())) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
        UserInfoHelper.registerObserver(uinfoObserver);
    }

    private void unregisterUserInfoObserver() {
        if (uinfoObserver != null) {
            UserInfoHelper.unregisterObserver(uinfoObserver);
        }
    }

    /**
     * Status events for other sessions are filtered out by isMyMessage before the row update.
     */
    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (isMyMessage(message)) {
                onMessageStatusChange(message);
            }
        }
    };

    /**
     * Progress events are not filtered by session, but onAttachmentProgressChange ignores UUIDs
     * that are not in the list.
     */
    Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };

    MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onAddMessage(IMMessage message) {
            // Only messages whose session id equals this peer are appended, through the same path
            // as a sent message.
            if(message !=null && container.account.equals(message.getSessionId())){
                onMsgSend(message);
            }
        }

        @Override
        public void onClearMessages(String account) {
            // Clears every row whatever the account argument is, then refreshes the whole list.
            items.clear();
            refreshMessageList();
        }

    };

    Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            if (revokeMsgNotification != null && revokeMsgNotification.getMessage() != null) {
                if (container.account.equals(revokeMsgNotification.getMessage().getSessionId())) {
                    // Removal passes false for isRelocateTime, while the resend path passes true.
                    deleteItem(revokeMsgNotification.getMessage(), false);
                }
            }
        }
    };

    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // The receipt contents are ignored, and every receipt event simply refreshes the whole
            // list.
            MessageListPanel.this.receiveReceipt();
        }
    };

    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // After the new messages are added, a read receipt is sent for the newest eligible
            // incoming message.
            onIncomingMessage(messages);
            MessageListPanel.this.sendReceipt();
        }
    };

    /**
     * Generic so that NIM observer batches and the one-element V2TIM lists share a single path.
     * NIM messages are kept only when they come from the peer, or from the current user within
     * this session. V2TIM messages are added without a session check, since onRecvNewMessage
     * filters them earlier.
     */
    public <T> void onIncomingMessage(List<T> messages) {
        int addNum = 0;
        for (T message : messages) {
            if (message != null) {
//                接收到并更新消息列表
                if (message instanceof IMMessage) {
                    IMMessage nimMessage = (IMMessage) message;
                    if (nimMessage.getFromAccount().equals(container.account) || (nimMessage.getFromAccount().equals(UserAccountProvider.instance().getUserId()) && container.account.equals(nimMessage.getSessionId()))) {
//                        遇到发给自己的匹配/甜蜜打招呼消息时，停止添加
                        if ((nimMessage.getAttachment() instanceof FriendMatchGreetAttachment && TextUtils.equals(UserAccountProvider.instance().getUserId(), ((FriendMatchGreetAttachment) nimMessage.getAttachment()).userId)) ||
                                nimMessage.getAttachment() instanceof SweetGreetAttachment && TextUtils.equals(UserAccountProvider.instance().getUserId(), ((SweetGreetAttachment) nimMessage.getAttachment()).userId)
                        ) {
                            // The break ends the whole batch, so messages after a greet addressed
                            // to the current user are not added either.
                            break;
                        }
                        addNum++;
                        items.add(message);
                    }
                }
                if (message instanceof V2TIMMessage) {
                    addNum++;
                    items.add(message);
                }
            }
        }

        if (addNum > 0) {
            // Sorting keeps the list in time order after appending, and then the whole list is
            // refreshed. Auto-scroll happens only when the list was already at the bottom, so a
            // user reading older messages is not moved.
            sortMessages();
            adapter.notifyDataSetChanged();
            adapter.updateShowTimeItem((List<Object>) messages, false, true);

            if (ListViewUtil.isScrollBottom(mRv)) {
                ListViewUtil.scrollToBottom(mRv);
            }
        }

//        消息条数达到 3 / 5 条时上报埋点
        if (items.size() == 3) {
            TopLevelKt.track("private_chat_over_3_times");
        } else if (items.size() == 5) {
            TopLevelKt.track("private_chat_over_5_times");
        }

        // Runs on every call, even when nothing was added.
        RecentManager.INSTANCE.cleanRecentUnRead(container.account, false);
    }

    // 发送消息后，更新本地消息列表
    public void onMsgSend(Object message) {
        items.add(message);

        try {
            int index = items.indexOf(message);
            if (index != -1) {
                adapter.notifyItemInserted(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListViewUtil.scrollToBottom(mRv);
    }

    /**
     * Progress is stored as a float fraction: 512 of 2048 bytes gives 0.25. The division is done
     * in float, so a total of 0 produces NaN or Infinity, not an exception.
     */
    private void onAttachmentProgressChange(AttachmentProgress progress) {
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            Object item = items.get(index);
            if (item instanceof IMMessage) {
                float value = (float) progress.getTransferred() / progress.getTotal();
                adapter.putProgress(item, value);
                adapter.notifyItemChanged(index);
            }
        }
    }

    private void onMessageStatusChange(Object msg) {
        if(msg instanceof IMMessage){
            // The event object can be a different instance from the one in the list, so status,
            // attach status and, for audio, the attachment are copied onto the listed instance
            // before the refresh.
            NIMMessage message = (IMMessage) msg;
            int index = getItemIndex(message.getUuid());
            if (index >= 0 && index < items.size()) {
                Object item = items.get(index);
                if (item instanceof IMMessage) {
                    NIMMessage update = (IMMessage) item;
                    update.setStatus(message.getStatus());
                    update.setAttachStatus(message.getAttachStatus());
                    if (update.getAttachment() instanceof AudioAttachment) {
                        update.setAttachment(message.getAttachment());
                    }
                    adapter.notifyItemChanged(index);
                }
            }
        }

        // For V2TIM, only the row is refreshed; no fields are copied.
        if(msg instanceof V2TIMMessage){
            V2TIMMessage timMessage = (V2TIMMessage) msg;
            int index = getItemIndex(timMessage.getMsgID());
            if (index >= 0 && index < items.size()) {
                Object item = items.get(index);
                if (item instanceof V2TIMMessage) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    public void updateReceipt(List<Object> msgList) {
    }

    /**
     * A linear search in which the key is compared with the NIM UUID or the V2TIM msgID. It
     * returns the first matching index, or -1.
     */
    private int getItemIndex(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof IMMessage && TextUtils.equals(((IMMessage) item).getUuid(), uuid)) {
                return i;
            }
            if(item instanceof V2TIMMessage && TextUtils.equals(((V2TIMMessage) item).getMsgID(), uuid)){
                return i;
            }
        }

        return -1;
    }

    /**
     * For NIM, the message must match this screen's session type and peer account. For V2TIM, only
     * isSelf is checked, meaning any message sent by the current user.
     */
    public boolean isMyMessage(Object msg) {
        if (msg instanceof IMMessage) {
            IMMessage message = (IMMessage) msg;
            return message.getSessionType() == container.sessionType && message.getSessionId() != null && message.getSessionId().equals(container.account);
        }
        if(msg instanceof V2TIMMessage){
            V2TIMMessage timMessage = (V2TIMMessage) msg;
            return timMessage.isSelf();
        }

        return false;
    }

    public void refreshMessageList() {
        if (container != null && container.account != null) {
            // Posted to the UI thread because this is reached from SDK callbacks. It does nothing
            // once onDestroy has nulled container.
            container.activity.runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    public void onDestroy() {
        // Runs first because it needs container.account, which is nulled on the next line. The
        // null container is also the signal the asynchronous callbacks check.
        RecentManager.INSTANCE.cleanRecentUnRead(container.account, false);

        container = null;
        registerObservers(false);
        adapter = null;
        mRv = null;

        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public void onRecvNewMessage(V2TIMMessage msg) {
        if(DebugLog.logIsOpen){
            DebugLog.e("YKXWOMWJHUHH", "_");
            DebugLog.e("YKXWOMWJHUHH", "_");
            DebugLog.e("YKXWOMWJHUHH", "_");
            DebugLog.e("YKXWOMWJHUHH", "<-----------------------------      MessageListPanel        收到1条腾讯IM消息              ----------------------------->");
            DebugLog.e("YKXWOMWJHUHH", "_");
            DebugLog.e("YKXWOMWJHUHH", "msgID = " + msg.getMsgID());
        }

        // Only messages whose userID equals the open peer reach the list; all others are dropped
        // here.
        if(!TextUtils.equals(msg.getUserID(), container.account)){
            DebugLog.e("YKXWOMWJHUHH", "收到了不属于当前私聊会话的消息, 直接抛弃!!!");
            DebugLog.e("YKXWOMWJHUHH", "_");
            return;
        }

        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:// 图片消息类型
                downloadTIMImageMsgImageFiles("收到新消息", msg);
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
//                下载语音消息文件
                downloadTIMAudioMsgSoundFile(msg);
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
//                下载视频消息的视频截图
                downloadTIMVideoMsgSnapshotImage(msg);
                break;
        }

        // Wrapped in a one-element list so that the shared onIncomingMessage path handles sorting,
        // refresh and tracking. No read receipt is sent on this path.
        List<V2TIMMessage> list = new ArrayList<V2TIMMessage>();
        list.add(msg);
        onIncomingMessage(list);
    }

    @Override
    public void onRecvMessageRevoked(String msgID, V2TIMUserFullInfo operateUser, String reason) {
//        从列表中删除被撤回的消息
        try {
            // Matches by msgID, and any exception during the loop is ignored.
            for (Object msg : items) {
                if (msg instanceof V2TIMMessage && ((V2TIMMessage) msg).getMsgID().equals(msgID)) {
                    deleteItem(msg, false);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * This and the following overrides only forward to the base listener, so these events leave
     * the list unchanged.
     */
    @Override
    public void onRecvMessageRevoked(String msgID) {
        super.onRecvMessageRevoked(msgID);
    }

    @Override
    public void onRecvMessageModified(V2TIMMessage msg) {
        super.onRecvMessageModified(msg);
    }

    @Override
    public void onRecvMessageExtensionsChanged(String msgID, List<V2TIMMessageExtension> extensions) {
        super.onRecvMessageExtensionsChanged(msgID, extensions);
    }

    @Override
    public void onRecvMessageExtensionsDeleted(String msgID, List<String> extensionKeys) {
        super.onRecvMessageExtensionsDeleted(msgID, extensionKeys);
    }

    @Override
    public void onRecvMessageReactionsChanged(List<V2TIMMessageReactionChangeInfo> changeList) {
        super.onRecvMessageReactionsChanged(changeList);
    }

    @Override
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
        super.onRecvC2CReadReceipt(receiptList);
    }

    @Override
    public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {
        super.onRecvMessageReadReceipts(receiptList);
    }

    @Override
    public void onGroupMessagePinned(String groupID, V2TIMMessage message, boolean isPinned, V2TIMGroupMemberInfo operateUser) {
        super.onGroupMessagePinned(groupID, message, isPinned, operateUser);
    }

    /**
     * Refreshes the whole list, because updateReceipt has no body.
     */
    public void receiveReceipt() {
        updateReceipt(items);
        refreshMessageList();
    }

    /**
     * Only for P2P sessions: it sends a NIM read receipt for the newest incoming message that is
     * neither a tip nor a notification.
     */
    public void sendReceipt() {
        if (container.account != null && container.sessionType == SessionTypeEnum.P2P) {
            IMMessage message = getLastReceivedMessage();
            if (!sendReceiptCheck(message)) {
                return;
            }

            NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, message);
        }
    }

    /**
     * Walks back from the newest row, skipping NIM messages that sendReceiptCheck rejects. For [in
     * A, out B, tip C] it skips C and B and returns A. The first accepted row that is a V2TIM
     * message stops the walk with null.
     */
    private IMMessage getLastReceivedMessage() {
        int index = items.size() - 1;
        while (index >= 0) {
            if (!sendReceiptCheck(items.get(index))) {
                index--;
                continue;
            }

            Object msg = items.get(index);
            if (msg instanceof IMMessage) {
                return (IMMessage) msg;
            }

            break;
        }

        return null;
    }

    /**
     * Only NIM messages can be rejected: outgoing, tip and notification messages. Every other
     * object passes.
     */
    private boolean sendReceiptCheck(Object msg) {
        boolean res = true;

        if (msg instanceof IMMessage) {
            IMMessage message = (IMMessage) msg;
            if(message.getDirect() != MsgDirectionEnum.In || message.getMsgType() == MsgTypeEnum.tip || message.getMsgType() == MsgTypeEnum.notification){
                res = false;
            }
        }

        return res;
    }

    /**
     * A NIM message is also deleted from the SDK's local history. The filtered copy of the list
     * only feeds updateReceipt, and the visible row is removed by adapter.deleteItem.
     */
    private void deleteItem(Object msg, boolean isRelocateTime) {
        boolean isNIMMsg = msg instanceof IMMessage;

        if(isNIMMsg){
            NIMClient.getService(MsgService.class).deleteChattingHistory((IMMessage) msg);
        }

        List<Object> items = new ArrayList<>();
        for(Object item: this.items){
            if(item instanceof IMMessage && isNIMMsg && !((IMMessage)item).getUuid().equals(((IMMessage)msg).getUuid())){
                items.add(item);
            }
        }
        this.updateReceipt(items);
        adapter.deleteItem(msg, isRelocateTime);
    }

    /**
     * Restores each relation invite's state from MMKV, keyed by the invite id, so that choices
     * made earlier are shown again. A missing saved value leaves the attachment unchanged.
     */
    public void setLocalRelationInviteState() {
        if (items == null) {
            return;
        }
        for (Object object : items) {
            if(object instanceof IMMessage){
                IMMessage message = (IMMessage) object;
                if (message.getAttachment() == null || !(message.getAttachment() instanceof RelationInviteAttachment)) {
                    continue;
                }
                String state = (String) MMKVUtil.getInstance().decodePrimitive(((RelationInviteAttachment) message.getAttachment()).getInviteId(), String.class);
                if (state != null) {
                    ((RelationInviteAttachment) message.getAttachment()).setState(state);
                }
            }else{
                // Any object that is not an IMMessage is cast to V2TIMMessage. Custom payloads are
                // decoded as UTF-8 and parsed only when their type is 254.
                V2TIMMessage message = (V2TIMMessage) object;
                if(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM == message.getElemType()){
                    V2TIMCustomElem customElem = message.getCustomElem();
                    if(customElem != null) {
                        String jsonStr = new String(customElem.getData(), StandardCharsets.UTF_8);
                        if (CustomAttachParser.checkType(254, jsonStr)) {
                            RelationInviteAttachment attachment = (RelationInviteAttachment) new CustomAttachParser().parse(jsonStr);
                            if (attachment != null) {
                                String state = (String) MMKVUtil.getInstance().decodePrimitive(attachment.getInviteId(), String.class);
                                if (state != null) {
                                    attachment.setState(state);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 添加被拒绝的提示消息
    public void addBeRejectedMsg() {
        try {
            BeRejectAttachment tipAttachment = new BeRejectAttachment();

            final IMMessage customMessage = MessageBuilder.createCustomMessage(container.account, SessionTypeEnum.P2P, "BeReject", tipAttachment);

            items.add(customMessage);
            try {
                int index = items.indexOf(customMessage);
                if (index != -1) {
                    adapter.notifyItemInserted(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListViewUtil.scrollToBottom(mRv);

//        消息条数达到 3 / 5 条时上报埋点
            if (items.size() == 3) {
                TopLevelKt.track("private_chat_over_3_times");
            } else if (items.size() == 5) {
                TopLevelKt.track("private_chat_over_5_times");
            }

        } catch (Exception e) {

        }

    }

    // 添加打招呼次数的提示消息
    public void addHelloMsg(int value) {
        try {
            CustomAttachment attachment = new HelloCountAttachment();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("helloCount", value);
            attachment.fromJson(jsonObject);

            IMMessage customMessage = null;
            if(container != null && !TextUtils.isEmpty(container.account)){
                customMessage = MessageBuilder.createCustomMessage(container.account, SessionTypeEnum.P2P, "Greeting", attachment);

// add to adapter
                items.add(customMessage);
            }

            if(customMessage != null){
                try {
                    int index = items.indexOf(customMessage);
                    if (index != -1) {
                        adapter.notifyItemInserted(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            addStrangerSettingTip();

            ListViewUtil.scrollToBottom(mRv);

//        消息条数达到 3 / 5 条时上报埋点
            if (items.size() == 3) {
                TopLevelKt.track("private_chat_over_3_times");
            } else if (items.size() == 5) {
                TopLevelKt.track("private_chat_over_5_times");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only image or video rows whose msgID matches and whose event type equals "312". The
     * whole event is stored as JSON in localCustomData for the view holder, and only the first
     * match is refreshed.
     */
    public void updateMsgStatus(EventSendImgOrVideoMsgStatus event){
        if(event == null){
            return;
        }
        if(items == null || items.isEmpty()){
            return;
        }
        String msgId = event.getMessageId();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i) instanceof V2TIMMessage){
                V2TIMMessage msg = (V2TIMMessage) items.get(i);
                if(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE == msg.getElemType() || V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO == msg.getElemType()){
                    if(TextUtils.equals(msg.getMsgID(),msgId) && TextUtils.equals(event.getMsgType(), "312")){
                        msg.setLocalCustomData(new Gson().toJson(event));
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

    }
    /**
     * Writes the event status into localCustomInt, the value onFailedBtnClick reads when choosing
     * between resending and redownloading.
     */
    public void updateMsgStatusByLocal(EventSendMsgStatusLocal event){
        if(event == null){
            return;
        }
        if(items == null || items.isEmpty()){
            return;
        }
        String msgId = event.getMsgId();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i) instanceof V2TIMMessage){
                V2TIMMessage msg = (V2TIMMessage) items.get(i);
                if(TextUtils.equals(msg.getMsgID(),msgId)){
                    msg.setLocalCustomInt(event.getStatus());
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /*
        私聊界面，添加一条陌生人设置提示消息，每个会话只添加一次.
     */
    private void addStrangerSettingTip(){
        try {
            // The MMKV flag is per peer account, so each conversation gets the tip at most once.
            // Any exception, including one from reading this flag, skips the tip silently.
            Boolean showed = (Boolean) MMKVUtil.getInstance().decodePrimitive("stranger_setting_tip_"+container.account, boolean.class);
            if(showed){
    //            已经显示过了
                return;
            }
            StrangerSettingTipAttachment tipAttachment = new StrangerSettingTipAttachment();

            final IMMessage customMessage = MessageBuilder.createCustomMessage(container.account, SessionTypeEnum.P2P, "StrangerTip", tipAttachment);
            items.add(customMessage);
            // The tip was just appended, so its position is the last index.
            adapter.notifyItemInserted(items.size() - 1);
            // The flag is written only after the row has been inserted, so a failure before this
            // point leaves the tip eligible the next time.
            MMKVUtil.getInstance().encodePrimitive("stranger_setting_tip_"+container.account, true);

//        消息条数达到 3 / 5 条时上报埋点
            if (items.size() == 3) {
                TopLevelKt.track("private_chat_over_3_times");
            } else if (items.size() == 5) {
                TopLevelKt.track("private_chat_over_5_times");
            }
        } catch (Exception e) {

        }
    }
}
