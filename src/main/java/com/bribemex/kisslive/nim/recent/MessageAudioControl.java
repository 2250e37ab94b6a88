/*
 * Adapts NIM IMMessage and TIM V2TIMMessage voice messages to the base player. toPlayable finds
 * each clip's local file and length, isSameAudio decides whether a tap hits the clip already
 * playing, and onPlayCompleted moves on to the next clip. That next step reads the list of the
 * adapter handed to setPlayNext. For a received NIM clip, toPlayable also marks the message read,
 * which is the state isUnreadReceivedAudio tests.
 */
package com.bribemex.kisslive.nim.recent;

import android.content.Context;
import android.text.TextUtils;

import com.bribemex.kisslive.im.TIMToolsKt;
import com.bribemex.kisslive.nim.recent.adapter.TAdapter;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.util.List;

/**
 * The voice-message player of the chat screens. NIM clips play from their attachment, TIM clips
 * from the file the sender recorded or the copy MessageListPanel downloaded. With play-next on, the
 * next unread received clip of the list follows when one ends.
 */
public class MessageAudioControl extends BaseAudioControl {

    /**
     * Created on the first getInstance call and kept for the process. The base class keeps only
     * the application context, so this object does not hold on to a screen.
     */
    private static MessageAudioControl instance;

    /**
     * Both are set by setPlayNext and read only when a clip completes. If play-next is off or the
     * adapter is null, playback stops after one clip.
     */
    private boolean playNext;
    private TAdapter adapter;

    private MessageAudioControl(Context context) {
        super(context);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    public void setPlayNext(boolean playNext, TAdapter adapter, Object message) {
        this.playNext = playNext;
        this.adapter = adapter;
    }

    @Override
    protected Playable toPlayable(Object message) {
        String path = null;
        long duration = 0;
        if (message instanceof IMMessage && ((IMMessage) message).getAttachment() instanceof AudioAttachment) {
            AudioAttachment attachment = (AudioAttachment) ((IMMessage) message).getAttachment();
            path = attachment.getPath();
            duration = attachment.getDuration();
            // Getting a received NIM clip marks the message read. This happens before the file
            // check, so the message is marked read even when its file is missing and nothing
            // plays.
            if (((IMMessage) message).getDirect() == MsgDirectionEnum.In) {
                ((IMMessage) message).setStatus(MsgStatusEnum.read);
            }
        } else if (message instanceof V2TIMMessage && ((V2TIMMessage) message).getSoundElem() != null) {
            V2TIMMessage msg = (V2TIMMessage) message;
            // Own messages play the recorded file when its path is set. Received messages, and own
            // messages without a path, use the path of the downloaded copy.
            path = msg.isSelf() && !TextUtils.isEmpty(msg.getSoundElem().getPath())
                    ? msg.getSoundElem().getPath()
                    : TIMToolsKt.getAudioMsgSoundFileLocalStoragePath(msg);
            // TIM gives the length in seconds, so 3 becomes 3000, the milliseconds that Playable
            // uses.
            duration = msg.getSoundElem().getDuration() * 1000L;
        }
        // With no path, or no file at that path, the result is null and startPlayAudioDelay plays
        // nothing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        final String file = path;
        final long length = duration;
        return new Playable() {
            @Override
            public long getDuration() {
                return length;
            }

            @Override
            public String getPath() {
                return file;
            }
        };
    }

    @Override
    protected boolean isSameAudio(Object message, Object other) {
        if (message instanceof IMMessage && other instanceof IMMessage) {
            return ((IMMessage) message).isTheSame((IMMessage) other);
        }
        if (message instanceof V2TIMMessage && other instanceof V2TIMMessage) {
            // TIM messages match by message ID. A NIM message never matches a TIM message.
            return TextUtils.equals(((V2TIMMessage) message).getMsgID(), ((V2TIMMessage) other).getMsgID());
        }
        return false;
    }

    @Override
    protected void onPlayCompleted(Object message) {
        if (!playNext || adapter == null) {
            return;
        }
        List<?> items = adapter.getItems();
        // If the finished message is no longer in the list, indexOf returns -1 and the loop guard
        // ends the search before it starts.
        int index = items.indexOf(message);
        for (int i = index + 1; index >= 0 && i < items.size(); i++) {
            if (isUnreadReceivedAudio(items.get(i))) {
                // Only the first unread received clip after the finished one is started, and it
                // starts with no listener. The row bound to it takes over the progress through
                // changeAudioControlListener, and notifyDataSetChanged makes the rows rebind.
                startPlayAudioDelay(0, items.get(i), null);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private static boolean isUnreadReceivedAudio(Object item) {
        if (item instanceof IMMessage) {
            IMMessage msg = (IMMessage) item;
            return msg.getAttachment() instanceof AudioAttachment && msg.getDirect() == MsgDirectionEnum.In
                    && msg.getStatus() != MsgStatusEnum.read;
        }
        if (item instanceof V2TIMMessage) {
            V2TIMMessage msg = (V2TIMMessage) item;
            // A TIM clip counts as unread when it is a received sound message whose local custom
            // int is not 0.
            return msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND && !msg.isSelf() && msg.getLocalCustomInt() != 0;
        }
        return false;
    }
}
