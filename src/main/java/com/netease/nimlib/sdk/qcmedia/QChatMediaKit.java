/*
 * Declares the operations for a media channel session. The kit is initialized, optionally with a
 * server config, then connected to a channel by server id, channel id and media type, and later
 * disconnected. State queries and calls to read or update channel info and list online members sit
 * alongside these. Asynchronous results arrive through QCMCallback, typed Void where nothing is
 * returned.
 */
package com.netease.nimlib.sdk.qcmedia;

import android.content.Context;

import com.netease.nimlib.qcmedia.a;
import com.netease.nimlib.sdk.qchat.model.QChatServerMember;
import com.netease.nimlib.sdk.qcmedia.enums.QChatMediaType;
import com.netease.nimlib.sdk.qcmedia.model.QChatMediaRTCChannelInfo;
import com.netease.nimlib.sdk.qcmedia.model.QChatMediaServerConfig;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaGetRTCChannelInfoParam;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaGetRTCChannelOnlineMembersParam;
import com.netease.nimlib.sdk.qcmedia.param.QChatMediaUpdateRTCChannelInfoParam;

import java.util.List;

public interface QChatMediaKit {

    /**
     * INSTANCE is private static final, so it is built once when Companion is initialized and
     * never reassigned.
     */
    final class Companion {
        private static final QChatMediaKit INSTANCE = new a();
    }

    void initialize(Context context, QCMCallback<Void> callback);

    void initialize(Context context, QChatMediaServerConfig config,
                    QCMCallback<Void> callback);

    boolean isInitialized();

    void connect(long serverId, long channelId, QChatMediaType type, QCMCallback<Void> callback);

    void disConnect(QCMCallback<Void> callback);

    boolean isConnected();

    QChatRTCChannelController getRTCChannelRoomController();

    void getRTCChannelInfo(QChatMediaGetRTCChannelInfoParam param,
                           QCMCallback<QChatMediaRTCChannelInfo> callback);

    /**
     * The wildcard list type lets the result be a list of a QChatServerMember subtype. Through
     * that reference, the list can be read but not added to.
     */
    void getRTCChannelOnlineMembers(QChatMediaGetRTCChannelOnlineMembersParam param,
                                    QCMCallback<List<? extends QChatServerMember>> callback);

    void updateRTCChannelInfo(QChatMediaUpdateRTCChannelInfoParam param, QCMCallback<Void> callback);
}
