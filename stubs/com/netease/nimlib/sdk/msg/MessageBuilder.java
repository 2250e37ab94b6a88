// Stand-in for the NetEase NIM SDK: builds the outgoing messages of each kind the app sends.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.NimServer;

import java.io.File;
import java.util.UUID;

/**
 * Builds outgoing messages as IMMessage objects, each with a fresh random UUID, the current time
 * and the in-memory server's app-session account as sender. Each builder then sets the message's
 * text or a file attachment. createEmptyMessage is a text message whose time is replaced by the
 * given one. imageAttachment decodes only the picture's bounds and uses 0 for a side that cannot
 * be read.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        return new IMMessage(UUID.randomUUID().toString(), sessionId, type, NimServer.appSession().getAccount(),
                msgType, System.currentTimeMillis());
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.image);
        message.setAttachment(imageAttachment(file, displayName));
        return message;
    }

    /** The picture's size is read from the file. */
    public static ImageAttachment imageAttachment(File file, String displayName) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return new ImageAttachment(file.getPath(), displayName, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.audio);
        message.setAttachment(new AudioAttachment(file.getPath(), file.getName(), duration));
        return message;
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum type, File file, long duration,
                                               int width, int height, String displayName) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.video);
        message.setAttachment(new VideoAttachment(file.getPath(), displayName, duration, width, height));
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content,
                                                MsgAttachment attachment) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.custom);
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    /** A tip shown in a conversation (never sent), such as "message revoked". */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip);
    }

    /** A message that only marks a place in a conversation, as the anchor of a history query. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.text);
        message.setTime(time);
        return message;
    }
}
