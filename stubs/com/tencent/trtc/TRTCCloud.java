// Stand-in for the Tencent TRTC SDK cloud: no audio device or Tencent server here; room, role, audio and cross-room state are kept and reported to the listener on the main looper.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.audio.TXAudioEffectManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class TRTCCloud {
    /** Entering with no user or no room. */
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;
    /** Connecting another room outside a room, or with no room or user named. */
    public static final int ERR_CONNECT_OTHER_ROOM_INVALID = -3335;

    public static class TRTCViewMargin {
        public float leftMargin;
        public float rightMargin;
        public float topMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float rightMargin, float topMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
        }
    }

    private static TRTCCloud sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener listener;
    private boolean destroyed;
    private boolean inRoom;
    private int volumeIntervalMs;
    private boolean otherRoomConnected;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            reportVolumes();
        }
    };

    /**
     * The context is ignored, unlike the SDK, which uses it to reach the audio device.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** Nothing is reported after this. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            synchronized (sInstance) {
                sInstance.destroyed = true;
                sInstance.main.removeCallbacksAndMessages(null);
            }
            sInstance = null;
        }
    }

    public static void setLogDirPath(String path) {
    }

    public synchronized void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    private interface Event {
        void on(TRTCCloudListener listener);
    }

    private void report(final Event event) {
        main.post(() -> {
            TRTCCloudListener target;
            synchronized (TRTCCloud.this) {
                target = destroyed ? null : listener;
            }
            if (target != null) {
                event.on(target);
            }
        });
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    /**
     * Any user signature is taken: there is no server to check it. Entering again moves to the
     * new room.
     */
    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long started = SystemClock.uptimeMillis();
        if (params == null || TextUtils.isEmpty(params.userId) || (params.roomId == 0 && TextUtils.isEmpty(params.strRoomId))) {
            report(l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL));
            return;
        }
        inRoom = true;
        // Entry succeeds at once with no server connection. The elapsed time is raised to at least
        // 1, so the result stays above zero, which the listener reads as success.
        report(l -> l.onEnterRoom(Math.max(1, SystemClock.uptimeMillis() - started)));
        scheduleVolumes();
    }

    public synchronized void exitRoom() {
        if (!inRoom) {
            return;
        }
        disconnectOtherRoom();
        inRoom = false;
        main.removeCallbacks(volumeTick);
        report(l -> l.onExitRoom(0));
    }

    public synchronized void switchRole(int role) {
        if (inRoom) {
            // The SDK asks the server before confirming a role change, but this stub always
            // reports success and keeps no role.
            report(l -> l.onSwitchRole(0, ""));
        }
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void setAudioCaptureVolume(int volume) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void setAudioRoute(int route) {
    }

    public synchronized void enableAudioVolumeEvaluation(int intervalMs) {
        // Only the interval is used. No audio is measured, so every tick reports silence.
        volumeIntervalMs = Math.max(intervalMs, 0);
        main.removeCallbacks(volumeTick);
        scheduleVolumes();
    }

    private void scheduleVolumes() {
        if (inRoom && volumeIntervalMs > 0 && !destroyed) {
            main.postDelayed(volumeTick, volumeIntervalMs);
        }
    }

    /** No microphone and no other users: the local user (empty id) is reported silent. */
    private void reportVolumes() {
        TRTCCloudListener target;
        synchronized (this) {
            if (!inRoom || destroyed) {
                return;
            }
            target = listener;
            scheduleVolumes();
        }
        if (target != null) {
            TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
            local.userId = "";
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            volumes.add(local);
            target.onUserVoiceVolume(volumes, 0);
        }
    }

    /**
     * param is JSON naming the other room ("roomId" or "strRoomId") and its "userId".
     */
    public synchronized void connectOtherRoom(String param) {
        String room = "";
        String userId = "";
        try {
            JSONObject json = new JSONObject(param == null ? "" : param);
            room = json.optString("strRoomId", json.optString("roomId", ""));
            userId = json.optString("userId", "");
        } catch (JSONException e) {
            // Left empty: reported as invalid below.
        }
        final String otherUser = userId;
        if (!inRoom || room.isEmpty() || otherUser.isEmpty()) {
            report(l -> l.onConnectOtherRoom(otherUser, ERR_CONNECT_OTHER_ROOM_INVALID, "not in a room, or no room and user named"));
            return;
        }
        otherRoomConnected = true;
        report(l -> l.onConnectOtherRoom(otherUser, 0, ""));
    }

    public synchronized void disconnectOtherRoom() {
        if (otherRoomConnected) {
            otherRoomConnected = false;
            report(l -> l.onDisConnectOtherRoom(0, ""));
        }
    }

    /** There is no server to measure against, so the test reports failure. */
    public synchronized int startSpeedTest(TRTCCloudDef.TRTCSpeedTestParams params) {
        final TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
        result.success = false;
        result.errMsg = "no speed test server";
        result.quality = TRTCCloudDef.TRTC_QUALITY_UNKNOWN;
        report(l -> l.onSpeedTestResult(result));
        // The SDK returns 0 when the test is accepted, and so does this stub, even though the
        // result it posts is always a failure.
        return 0;
    }

    public void stopSpeedTest() {
    }

    public void showDebugView(int showType) {
    }

    public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
    }
}
