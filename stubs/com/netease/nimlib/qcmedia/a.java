// Stand-in for the NetEase NIM SDK: the QChat media (voice channel) service; no media server exists here, so it initializes locally and refuses to connect.
package com.netease.nimlib.qcmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.qchat.model.QChatServerMember;
import com.netease.nimlib.sdk.qcmedia.QCMCallback;
import com.netease.nimlib.sdk.qcmedia.QChatMediaKit;
import com.netease.nimlib.sdk.qcmedia.QChatRTCChannelController;
import com.netease.nimlib.sdk.qcmedia.enums.QChatMediaType;
import com.netease.nimlib.sdk.qcmedia.model.QChatMediaRTCChannelInfo;
import com.netease.nimlib.sdk.qcmedia.model.QChatMediaServerConfig;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaGetRTCChannelInfoParam;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaGetRTCChannelOnlineMembersParam;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaUpdateRTCChannelInfoParam;

import java.util.List;

public class a implements QChatMediaKit {
    private static final int NO_MEDIA_SERVER = 408;
    private static final int NOT_CONNECTED = 1000;

    private boolean initialized;

    @Override
    public void initialize(Context context, QCMCallback<Void> callback) {
        initialize(context, null, callback);
    }

    @Override
    public void initialize(Context context, QChatMediaServerConfig config, QCMCallback<Void> callback) {
        initialized = true;
        post(() -> callback.onSuccess(null));
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void connect(long serverId, long channelId, QChatMediaType type, QCMCallback<Void> callback) {
        // Connecting always fails here with code 408, whereas the SDK joins the channel's voice
        // room, so isConnected stays false and the channel calls below fail too.
        fail(callback, NO_MEDIA_SERVER, "no QChat media server");
    }

    @Override
    public void disConnect(QCMCallback<Void> callback) {
        post(() -> callback.onSuccess(null));
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public QChatRTCChannelController getRTCChannelRoomController() {
        return null;
    }

    @Override
    public void getRTCChannelInfo(QChatMediaGetRTCChannelInfoParam param, QCMCallback<QChatMediaRTCChannelInfo> callback) {
        fail(callback, NOT_CONNECTED, "not connected");
    }

    @Override
    public void getRTCChannelOnlineMembers(QChatMediaGetRTCChannelOnlineMembersParam param,
                                           QCMCallback<List<? extends QChatServerMember>> callback) {
        fail(callback, NOT_CONNECTED, "not connected");
    }

    @Override
    public void updateRTCChannelInfo(QChatMediaUpdateRTCChannelInfoParam param, QCMCallback<Void> callback) {
        fail(callback, NOT_CONNECTED, "not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void fail(QCMCallback<?> callback, int code, String message) {
        post(() -> callback.onFailure(code, message));
    }
}
