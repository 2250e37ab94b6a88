/*
 * Bridges the Agora RTC engine's callbacks to the rest of the app through one anonymous
 * IRtcEngineEventHandler that logs each callback it overrides. Last-mile probe results, last-mile
 * quality and channel-join success are reposted as EventBus events. Volume indications and certain
 * audio-mixing state changes are fanned out to AGEventHandler listeners kept in a keyed concurrent
 * map. Join success also queues a main-thread check that leaves the channel if the user is no
 * longer in a chat room. Role changes switch local audio capture, and network type changes notify
 * the room top-info listeners.
 */
package com.bribemex.kisslive.engine;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.eventbus.AgoraLastmileProbeResult;
import com.bribemex.kisslive.eventbus.AgoraLastmileQuality;
import com.bribemex.kisslive.eventbus.EventJoinRTCChannelSuccess;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.observer.RoomDataObserver;
import com.bribemex.kisslive.room.observer.RoomTopInfoListener;
import com.bribemex.kisslive.util.ViewUtil;

import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AgoraEngineEventHandler {
    /**
     * A ConcurrentHashMap lets the callbacks iterate while other threads add or remove keys,
     * without ConcurrentModificationException. It rejects null keys and values by throwing
     * NullPointerException.
     */
    private final Map<String, AGEventHandler> mEventHandlerList = new ConcurrentHashMap<>();

    /**
     * Registering under a key that is already present replaces the earlier listener. A null key or
     * handler makes put throw, the catch swallows it, and the map is left unchanged.
     */
    public void addEventHandler(String key, AGEventHandler handler) {
        try {
            this.mEventHandlerList.put(key, handler);
        } catch (Exception e) {

        }
    }

    /**
     * Removing a key that is absent does nothing. A null key throws inside remove and is
     * swallowed.
     */
    public void removeEventHandler(String key) {
        try {
            this.mEventHandlerList.remove(key);
        } catch (Exception e) {

        }
    }

    /**
     * After clearing, volume and mixing callbacks reach no listener until handlers are added
     * again.
     */
    public void clearEventHandler() {
        this.mEventHandlerList.clear();
    }

    /**
     * Only onAudioVolumeIndication and onAudioMixingStateChanged read mEventHandlerList. The other
     * callbacks log, post to EventBus, or call room singletons directly.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onError(int err) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onError() : errorCode = " + err);
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onLastmileProbeResult(通话前网络上下行 Last mile 质量探测报告回调) : ");
            // The SDK result is serialised to JSON with the shared Gson, so subscribers receive a
            // plain string rather than the SDK object.
            AgoraLastmileProbeResult lastmileProbeResult = new AgoraLastmileProbeResult(GsonManager.getDefaultGson().toJson(result));
            EventBus.getDefault().post(lastmileProbeResult);
        }

        @Override
        public void onLastmileQuality(int quality) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onLastmileQuality(本地网络类型发生改变回调) : quality = " + quality);
            AgoraLastmileQuality lastmileQuality = new AgoraLastmileQuality(quality);
            EventBus.getDefault().post(lastmileQuality);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onJoinChannelSuccess(加入RTC频道成功) : channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed);

            // The join is reported as a behavior record before subscribers are notified through
            // EventBus.
            AppApi.uploadBehavior("Agora", "onJoinChannelSuccess", "channel=" + channel, "uid=" + uid);

            EventJoinRTCChannelSuccess eventBusObject = new EventJoinRTCChannelSuccess();
            EventBus.getDefault().post(eventBusObject);

            // The room checks are deferred to the main handler, so they read the room state at the
            // time the runnable runs, not at the time of the callback.
            ViewUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // If the user has already left the chat room by the time the join completes,
                    // the channel is left at once, so the user does not stay in an RTC channel
                    // with no room.
                    if (!CommonInfoProvider.isInChatRoom) {
                        DebugLog.e("LJYZZTWZRFMZ", "_");
                        DebugLog.e("LJYZZTWZRFMZ", "异常了！！！用户已经不在房间, 但是还是进入了RTC频道，此时我们这里打个补丁。");

                        RoomAgoraController.getInstance().leaveChannel();
                    }

                    // TextUtils.equals treats two nulls as equal. A mismatch between the joined
                    // channel and the room's channel ID is only logged, and nothing is changed.
                    if (!TextUtils.equals(channel, RoomDataCenter.getInstance().getChannelId())) {
                        DebugLog.e("LJYZZTWZRFMZ", "_");
                        DebugLog.e("LJYZZTWZRFMZ", "用户加入RTC频道成功后, 发现频道ID和用户当前所在房间对应的频道ID不一致, 先不做处理，不应该出现这种情况！！！");
                    }
                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onRejoinChannelSuccess(重新加入频道回调) : channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed);

            AppApi.uploadBehavior("Agora", "onRejoinChannelSuccess", "channel=" + channel, "uid=" + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onLeaveChannel(离开频道回调) : stats = " + stats);
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onClientRoleChanged(直播场景下用户角色已切换回调。如从观众切换为主播，反之亦然) : oldRole = " + oldRole + ", newRole = " + newRole);

            // Any role other than broadcaster, for example audience, gives false and turns local
            // audio capture off.
            boolean isRealSpeaker = newRole == Constants.CLIENT_ROLE_BROADCASTER;

            RoomAgoraController.getInstance().enableLocalAudio(isRealSpeaker);
        }

        @Override
        public void onClientRoleChangeFailed(int reason, int currentRole) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onClientRoleChangeFailed() : reason = " + reason + ", currentRole = " + currentRole);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakerInfos, int totalVolume) {
            // Agora RTC 下总音量低于10时不分发回调
            if (RoomDataCenter.getInstance().isAgoraRTC() && totalVolume < 10) {
                return;
            }

            // Each listener receives the same array and total. Iteration is weakly consistent, so
            // a listener added or removed during the loop may or may not be called.
            for (Map.Entry<String, AGEventHandler> entry : mEventHandlerList.entrySet()) {
                AGEventHandler handler = entry.getValue();
                if (handler == null) {
                    continue;
                }

                handler.onAudioVolumeIndication(speakerInfos, totalVolume);
            }
        }

        // Connection-state and user-state changes are only logged and change no app state.
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onConnectionStateChanged() : state = " + state + ", reason = " + reason);
        }

        @Override
        public void onUserStateChanged(int uid, int state) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onUserStateChanged() : uid = " + uid + ", state = " + state);
        }

        @Override
        public void onAudioMixingStateChanged(int state, int reason) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onAudioMixingStateChanged(本地用户的音乐文件播放状态已改变回调) : state = " + state + ", reason = " + reason);

            // reason 为 721 或 723 时通知监听者混音播放结束
            if (reason == 721
                    || reason == 723) {
                // Only these two reason codes notify the listeners. For every other state or
                // reason, this callback only logs.
                for (Map.Entry<String, AGEventHandler> entry : mEventHandlerList.entrySet()) {
                    AGEventHandler handler = entry.getValue();
                    if (handler == null) {
                        continue;
                    }

                    handler.onAudioMixingFinished();
                }
            }
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onNetworkTypeChanged(本地网络类型发生改变回调) : type = " + type);

            try {
                // The incoming type is compared with the stored current type, and listeners are
                // called only when the two differ. For example, a stored value of 1 and an
                // incoming value of 1 notifies nobody.
                int currentType = RoomDataCenter.getInstance().getCurrentNetWorkType();
                if (currentType != type) {//有变化才改变
                    // An exception from any listener stops the loop for the remaining listeners.
                    // It is printed and not rethrown, so this callback never throws back into the
                    // SDK.
                    for (RoomTopInfoListener onChatRoomTopInfoListener : RoomDataObserver.getInstance().getRoomTopInfoListener()) {
                        onChatRoomTopInfoListener.onNetworkTypeChange(type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Remote user join, offline and mute events are only logged. No listener or room state is
        // changed.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onUserJoined(远端用户（通信场景）/主播（直播场景）加入当前频道回调。) : uid = " + uid + ", elapsed = " + elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onUserOffline(远端用户（通信场景）/主播（直播场景）离开当前频道回调) : uid = " + uid + ", reason = " + reason);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            DebugLog.e("LJYZZTWZRFMZ", "_");
            DebugLog.e("LJYZZTWZRFMZ", "onUserMuteAudio(远端用户停止/恢复发送音频流回调) : uid = " + uid + ", muted = " + muted);
        }

    };
}
