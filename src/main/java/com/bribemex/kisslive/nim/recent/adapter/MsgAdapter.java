package com.bribemex.kisslive.nim.recent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bribemex.kisslive.nim.recent.listener.TAdapterDelegate;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of one conversation, NIM IMMessage and TIM V2TIMMessage alike. A row shows its time
 * when it is the first one or more than five minutes after the last row that showed one; upload
 * progress is kept per message for the rows that draw it.
 */
public class MsgAdapter extends TAdapter<Object> {

    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

    public interface ViewHolderEventListener {
        // 点击发送失败或下载失败的图标
        void onFailedBtnClick(Object message);

        boolean onViewHolderLongClick(View clickView, View viewHolderView, Object item);
    }

    private final Set<String> timedItems = new HashSet<>();
    private final Map<String, Float> progresses = new HashMap<>();
    private Object lastShowTimeItem;
    private ViewHolderEventListener eventListener;

    public MsgAdapter(Context context, List<Object> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public boolean needShowTime(Object message) {
        return timedItems.contains(keyOf(message));
    }

    /**
     * Marks the rows of items that show their time. fromStart begins a new run (a history page
     * put ahead of the list); otherwise the run goes on from the last marked row. update keeps the
     * last marked row of this pass for the next one.
     */
    public void updateShowTimeItem(List<Object> items, boolean fromStart, boolean update) {
        Object anchor = fromStart ? null : lastShowTimeItem;
        for (Object message : items) {
            if (anchor == null || timeOf(message) - timeOf(anchor) > SHOW_TIME_INTERVAL) {
                timedItems.add(keyOf(message));
                anchor = message;
            } else {
                timedItems.remove(keyOf(message));
            }
        }
        if (update) {
            lastShowTimeItem = anchor;
        }
    }

    /**
     * Removes the row of message. With isRelocateTime a time shown on it moves to the row after
     * it.
     */
    public void deleteItem(Object message, boolean isRelocateTime) {
        if (message == null) {
            return;
        }
        String key = keyOf(message);
        List<Object> items = getItems();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(keyOf(items.get(i)), key)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        items.remove(index);
        boolean hadTime = timedItems.remove(key);
        progresses.remove(key);
        if (isRelocateTime && hadTime && index < items.size()) {
            Object next = items.get(index);
            timedItems.add(keyOf(next));
            if (lastShowTimeItem != null && TextUtils.equals(keyOf(lastShowTimeItem), key)) {
                lastShowTimeItem = next;
            }
            notifyItemRemoved(index);
            notifyItemChanged(index);
        } else {
            notifyItemRemoved(index);
        }
    }

    public void putProgress(Object message, float progress) {
        progresses.put(keyOf(message), progress);
    }

    public float getProgress(Object message) {
        Float progress = progresses.get(keyOf(message));
        return progress == null ? 0 : progress;
    }

    private static String keyOf(Object message) {
        if (message instanceof IMMessage) {
            return ((IMMessage) message).getUuid();
        }
        if (message instanceof V2TIMMessage) {
            return ((V2TIMMessage) message).getMsgID();
        }
        return String.valueOf(message);
    }

    /** Milliseconds; TIM stamps are seconds. */
    private static long timeOf(Object message) {
        if (message instanceof IMMessage) {
            return ((IMMessage) message).getTime();
        }
        if (message instanceof V2TIMMessage) {
            return ((V2TIMMessage) message).getTimestamp() * 1000L;
        }
        return 0;
    }
}
