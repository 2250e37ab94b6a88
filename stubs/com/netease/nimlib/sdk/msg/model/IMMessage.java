// Stand-in for the NetEase NIM SDK: one message as one client holds it (its own copy, direction and status).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one client's copy of a message. The builder constructor makes an outgoing copy with status
 * sending. The copy constructor makes a receiver's incoming copy that shares the sender's
 * attachment and config objects and copies the remote extension map; it takes no local extension,
 * push fields or anti-spam option. That incoming copy starts as unread for a voice message and as
 * success otherwise. isTheSame compares only uuids, so the sender's and receiver's copies count as
 * one message.
 */
public class IMMessage implements NIMMessage {
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private long time;
    private final MsgDirectionEnum direct;
    private final String fromNick;
    private String fromAccount;
    private String content;
    private MsgStatusEnum status;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgAttachment attachment;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private CustomMessageConfig config;
    private String pushContent;
    private Map<String, Object> pushPayload;
    private NIMAntiSpamOption antiSpamOption;

    /** A new outgoing message, as the builders make it. */
    public IMMessage(String uuid, String sessionId, SessionTypeEnum sessionType, String fromAccount,
                     MsgTypeEnum msgType, long time) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.msgType = msgType;
        this.time = time;
        this.direct = MsgDirectionEnum.Out;
        this.fromNick = null;
        this.status = MsgStatusEnum.sending;
    }

    /** The receiving client's copy of a sent message, filed under that client's session id. */
    public IMMessage(IMMessage sent, String sessionId, String fromNick) {
        this.uuid = sent.uuid;
        this.sessionId = sessionId;
        this.sessionType = sent.sessionType;
        this.fromAccount = sent.fromAccount;
        this.msgType = sent.msgType;
        this.time = sent.time;
        this.direct = MsgDirectionEnum.In;
        this.fromNick = fromNick;
        this.content = sent.content;
        this.attachment = sent.attachment;
        this.remoteExtension = sent.remoteExtension == null ? null : new HashMap<>(sent.remoteExtension);
        this.config = sent.config;
        this.status = sent.attachment instanceof AudioAttachment ? MsgStatusEnum.unread : MsgStatusEnum.success;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    /** Files a locally saved message at another time. */
    public void setTime(long time) {
        this.time = time;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    public NIMAntiSpamOption getNIMAntiSpamOption() {
        return antiSpamOption;
    }

    public void setNIMAntiSpamOption(NIMAntiSpamOption antiSpamOption) {
        this.antiSpamOption = antiSpamOption;
    }

    /** Two copies of one message (the sender's and a receiver's) are the same message. */
    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.uuid);
    }
}
