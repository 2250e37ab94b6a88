// Stand-in for the Agora RTC SDK engine: no audio device or Agora server here; channels, roles, mutes, mixing and relay are kept as state and reported through the event handler on the main looper.
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.audio.TXAudioEffectManager;

import java.io.File;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import io.agora.rtc2.internal.LastmileProbeConfig;
import io.agora.rtc2.video.ChannelMediaRelayConfiguration;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler eventHandler;
    /** Callbacks are posted here, so a test sees them when it runs the main looper. */
    private final Handler callbacks = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private String channelId;
    private int localUid;
    private long joinedAt;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioEnabled = true;
    private boolean localAudioMuted;
    private int localAudioState = Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED;
    private final Set<Integer> mutedRemoteUids = new HashSet<>();
    private boolean speakerphone = true;
    private int volumeIntervalMs;
    private boolean relayRunning;

    private String mixingPath;
    private int mixingState;
    private long mixingDurationMs = -1;
    private int mixingCyclesLeft;
    private long mixingPositionMs;
    private long mixingResumedAt;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            reportVolumes();
        }
    };

    private final Runnable mixingLoopEnd = new Runnable() {
        @Override
        public void run() {
            endMixingLoop();
        }
    };

    private RtcEngine(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Only one engine lives in a process: a second create returns the first until destroy().
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // appId is never read here; Agora's create throws when it cannot initialise with the given
        // App ID.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (sEngine == null) {
            sEngine = new RtcEngine(handler);
        }
        return sEngine;
    }

    /**
     * Leaves the channel without callbacks; nothing is reported after this.
     */
    public static synchronized void destroy() {
        if (sEngine != null) {
            synchronized (sEngine) {
                sEngine.destroyed = true;
                sEngine.callbacks.removeCallbacksAndMessages(null);
            }
            sEngine = null;
        }
    }

    private void fire(final Callback callback) {
        // Each callback runs on the main thread here. Agora calls the handler on a thread of its
        // own, so UI code that works against this stub may still need to post to the UI thread
        // with the real engine.
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                synchronized (RtcEngine.this) {
                    if (destroyed || eventHandler == null) {
                        return;
                    }
                }
                callback.on(eventHandler);
            }
        });
    }

    private interface Callback {
        void on(IRtcEngineEventHandler handler);
    }

    private boolean inChannel() {
        return channelId != null;
    }

    private int elapsed() {
        return (int) (SystemClock.uptimeMillis() - joinedAt);
    }

    // Channel

    public synchronized int joinChannel(String token, String channelId, String optionalInfo, int optionalUid) {
        // Both joinChannel overloads drop the token here; Agora hands it to its server, which can
        // refuse the join or later report that the token is expiring.
        return join(channelId, optionalUid, null);
    }

    public synchronized int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        return join(channelId, uid, options);
    }

    private int join(final String channel, int uid, ChannelMediaOptions options) {
        if (TextUtils.isEmpty(channel) || uid < 0) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        if (inChannel()) {
            return Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        channelId = channel;
        // uid 0 asks the engine for one.
        localUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.uptimeMillis();
        applyOptions(options);
        final int joinedUid = localUid;
        fire(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
        fire(h -> h.onJoinChannelSuccess(channel, joinedUid, elapsed()));
        updateLocalAudioState();
        scheduleVolumes();
        return Constants.ERR_OK;
    }

    private void applyOptions(ChannelMediaOptions options) {
        if (options == null) {
            return;
        }
        if (options.clientRoleType != null) {
            changeRole(options.clientRoleType, null);
        }
        if (options.publishMicrophoneTrack != null) {
            localAudioMuted = !options.publishMicrophoneTrack;
        }
    }

    public synchronized int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (!inChannel()) {
            return Constants.ERR_NOT_READY;
        }
        applyOptions(options);
        updateLocalAudioState();
        return Constants.ERR_OK;
    }

    public synchronized int leaveChannel() {
        if (!inChannel()) {
            return Constants.ERR_OK;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        // Always 1, since no other user joins here; Agora reports the number of users in the
        // channel.
        stats.users = 1;
        if (relayRunning) {
            stopChannelMediaRelay();
        }
        channelId = null;
        callbacks.removeCallbacks(volumeTick);
        localAudioState = Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED;
        fire(h -> h.onLeaveChannel(stats));
        fire(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
        return Constants.ERR_OK;
    }

    public synchronized int setChannelProfile(int profile) {
        return inChannel() ? Constants.ERR_NOT_READY : Constants.ERR_OK;
    }

    public synchronized int setClientRole(int role) {
        return setClientRole(role, new ClientRoleOptions());
    }

    public synchronized int setClientRole(int role, ClientRoleOptions options) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        changeRole(role, options);
        updateLocalAudioState();
        return Constants.ERR_OK;
    }

    private void changeRole(final int role, ClientRoleOptions options) {
        final int oldRole = clientRole;
        clientRole = role;
        // A role set outside a channel takes effect at the join, without a callback.
        if (inChannel() && oldRole != role) {
            final ClientRoleOptions newOptions = options != null ? options : new ClientRoleOptions();
            fire(h -> h.onClientRoleChanged(oldRole, role, newOptions));
        }
    }

    // Local and remote audio

    public synchronized int enableAudio() {
        return enableLocalAudio(true);
    }

    public synchronized int disableAudio() {
        return enableLocalAudio(false);
    }

    public synchronized int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        updateLocalAudioState();
        return Constants.ERR_OK;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        updateLocalAudioState();
        return Constants.ERR_OK;
    }

    /**
     * Capture runs while local audio is enabled; it is sent (encoded) only by an unmuted
     * broadcaster. The state is reported each time it changes in a channel.
     */
    private void updateLocalAudioState() {
        if (!inChannel()) {
            return;
        }
        final int state;
        if (!localAudioEnabled) {
            state = Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED;
        } else if (localAudioMuted || clientRole != Constants.CLIENT_ROLE_BROADCASTER) {
            state = Constants.LOCAL_AUDIO_STREAM_STATE_RECORDING;
        } else {
            state = Constants.LOCAL_AUDIO_STREAM_STATE_ENCODING;
        }
        if (state != localAudioState) {
            localAudioState = state;
            fire(h -> h.onLocalAudioStateChanged(state, Constants.LOCAL_AUDIO_STREAM_REASON_OK));
        }
    }

    public synchronized int muteRemoteAudioStream(final int uid, final boolean muted) {
        boolean changed = muted ? mutedRemoteUids.add(uid) : mutedRemoteUids.remove(uid);
        if (changed && inChannel()) {
            final int elapsed = elapsed();
            fire(h -> h.onRemoteAudioStateChanged(uid,
                    muted ? Constants.REMOTE_AUDIO_STATE_STOPPED : Constants.REMOTE_AUDIO_STATE_DECODING,
                    muted ? Constants.REMOTE_AUDIO_REASON_LOCAL_MUTED : Constants.REMOTE_AUDIO_REASON_LOCAL_UNMUTED,
                    elapsed));
        }
        return Constants.ERR_OK;
    }

    /**
     * No other user shares a channel with this engine, so there is no remote stream to report.
     */
    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        return Constants.ERR_OK;
    }

    public synchronized int adjustRecordingSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int adjustUserPlaybackSignalVolume(int uid, int volume) {
        return volume < 0 || volume > 100 ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int setAudioProfile(int profile) {
        // The profile is dropped here, as are the scenario, noise-suppression mode, extension and
        // in-ear settings below; Agora applies them to the audio it captures and plays.
        return Constants.ERR_OK;
    }

    public synchronized int setAudioScenario(int scenario) {
        return Constants.ERR_OK;
    }

    public synchronized int setAINSMode(boolean enabled, int mode) {
        return Constants.ERR_OK;
    }

    public synchronized int enableExtension(String provider, String extension, boolean enable) {
        return Constants.ERR_OK;
    }

    public synchronized int enableInEarMonitoring(boolean enabled) {
        return Constants.ERR_OK;
    }

    public synchronized int setInEarMonitoringVolume(int volume) {
        return volume < 0 || volume > 100 ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return Constants.ERR_OK;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return Constants.ERR_OK;
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public synchronized int setRouteInCommunicationMode(int route) {
        return Constants.ERR_OK;
    }

    // Volume indication

    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIntervalMs = Math.max(interval, 0);
        callbacks.removeCallbacks(volumeTick);
        scheduleVolumes();
        return Constants.ERR_OK;
    }

    private void scheduleVolumes() {
        if (inChannel() && volumeIntervalMs > 0 && !destroyed) {
            callbacks.postDelayed(volumeTick, volumeIntervalMs);
        }
    }

    /**
     * No microphone and no remote users: the local user (uid 0) is reported silent.
     */
    private void reportVolumes() {
        IRtcEngineEventHandler handler;
        final IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        synchronized (this) {
            if (!inChannel() || destroyed) {
                return;
            }
            handler = eventHandler;
            scheduleVolumes();
        }
        if (handler != null) {
            handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, 0);
        }
    }

    // Audio mixing (background music)

    public synchronized int startAudioMixing(String filePath, boolean loopback, int cycle) {
        return startAudioMixing(filePath, loopback, cycle, 0);
    }

    /**
     * A local file that is missing fails with CAN_NOT_OPEN. The length is read from the file's
     * metadata; without one the track plays until it is stopped.
     */
    public synchronized int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1 || startPos < 0) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        callbacks.removeCallbacks(mixingLoopEnd);
        boolean remote = filePath.contains("://");
        if (!remote && !new File(filePath).isFile()) {
            mixingPath = null;
            mixingState(Constants.AUDIO_MIXING_STATE_FAILED, Constants.AUDIO_MIXING_REASON_CAN_NOT_OPEN);
            return Constants.ERR_OK;
        }
        // loopback is ignored here; with true, Agora plays the music only for the local user and
        // does not send it to the channel.
        mixingPath = filePath;
        // The length is read from the file as the TRTC stand-in reads it.
        mixingDurationMs = remote ? -1 : new TXAudioEffectManager().getMusicDurationInMS(filePath);
        mixingCyclesLeft = cycle;
        mixingPositionMs = mixingDurationMs > 0 ? Math.min(startPos, mixingDurationMs) : startPos;
        mixingResumedAt = SystemClock.uptimeMillis();
        mixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_STARTED_BY_USER);
        scheduleMixingLoopEnd();
        return Constants.ERR_OK;
    }

    /**
     * mixingState keeps only PLAYING or PAUSED; a stopped or failed track leaves it 0.
     */
    private void mixingState(final int state, final int reason) {
        boolean active = state == Constants.AUDIO_MIXING_STATE_PLAYING || state == Constants.AUDIO_MIXING_STATE_PAUSED;
        mixingState = active ? state : 0;
        fire(h -> h.onAudioMixingStateChanged(state, reason));
    }

    private long mixingPosition() {
        long position = mixingPositionMs;
        if (mixingState == Constants.AUDIO_MIXING_STATE_PLAYING) {
            position += SystemClock.uptimeMillis() - mixingResumedAt;
        }
        return mixingDurationMs > 0 ? Math.min(position, mixingDurationMs) : position;
    }

    private void scheduleMixingLoopEnd() {
        callbacks.removeCallbacks(mixingLoopEnd);
        if (mixingState == Constants.AUDIO_MIXING_STATE_PLAYING && mixingDurationMs > 0 && !destroyed) {
            callbacks.postDelayed(mixingLoopEnd, mixingDurationMs - mixingPosition());
        }
    }

    private synchronized void endMixingLoop() {
        if (mixingState != Constants.AUDIO_MIXING_STATE_PLAYING) {
            return;
        }
        if (mixingCyclesLeft == -1 || mixingCyclesLeft > 1) {
            if (mixingCyclesLeft > 1) {
                mixingCyclesLeft--;
            }
            mixingPositionMs = 0;
            mixingResumedAt = SystemClock.uptimeMillis();
            mixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_ONE_LOOP_COMPLETED);
            scheduleMixingLoopEnd();
        } else {
            mixingPath = null;
            mixingPositionMs = 0;
            mixingState(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
        }
    }

    public synchronized int pauseAudioMixing() {
        if (mixingState != Constants.AUDIO_MIXING_STATE_PLAYING) {
            return Constants.ERR_NOT_READY;
        }
        mixingPositionMs = mixingPosition();
        callbacks.removeCallbacks(mixingLoopEnd);
        mixingState(Constants.AUDIO_MIXING_STATE_PAUSED, Constants.AUDIO_MIXING_REASON_PAUSED_BY_USER);
        return Constants.ERR_OK;
    }

    public synchronized int resumeAudioMixing() {
        if (mixingState != Constants.AUDIO_MIXING_STATE_PAUSED) {
            return Constants.ERR_NOT_READY;
        }
        mixingResumedAt = SystemClock.uptimeMillis();
        mixingState(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_RESUMED_BY_USER);
        scheduleMixingLoopEnd();
        return Constants.ERR_OK;
    }

    public synchronized int stopAudioMixing() {
        callbacks.removeCallbacks(mixingLoopEnd);
        if (mixingPath != null) {
            mixingPath = null;
            mixingPositionMs = 0;
            mixingState(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER);
        }
        return Constants.ERR_OK;
    }

    public synchronized int setAudioMixingPosition(int pos) {
        if (mixingPath == null) {
            return Constants.ERR_NOT_READY;
        }
        if (pos < 0) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        mixingPositionMs = mixingDurationMs > 0 ? Math.min(pos, mixingDurationMs) : pos;
        mixingResumedAt = SystemClock.uptimeMillis();
        scheduleMixingLoopEnd();
        return Constants.ERR_OK;
    }

    public synchronized int getAudioMixingCurrentPosition() {
        return mixingPath == null ? 0 : (int) mixingPosition();
    }

    public synchronized int getAudioMixingDuration() {
        return mixingPath == null || mixingDurationMs < 0 ? 0 : (int) mixingDurationMs;
    }

    public synchronized int adjustAudioMixingVolume(int volume) {
        // The volume is range-checked but never kept or applied; Agora changes the loudness of the
        // mixed music.
        return volume < 0 || volume > 100 ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    // Sound effects: nothing to hear, so an effect ends as soon as it starts.

    public synchronized int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish, 0);
    }

    public synchronized int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos) {
        // No effect-finished callback follows, and this handler declares none; Agora reports the
        // end of an effect through onAudioEffectFinished.
        return TextUtils.isEmpty(filePath) ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int stopEffect(int soundId) {
        return Constants.ERR_OK;
    }

    // Cross-channel relay (PK)

    /**
     * Runs only in a channel and needs a source and at least one destination; an update of a
     * running relay reports nothing new.
     */
    public synchronized int startOrUpdateChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        if (config == null || config.getSrcChannelMediaInfo() == null || config.getDestChannelMediaInfos().isEmpty()) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        if (!inChannel()) {
            return Constants.ERR_NOT_READY;
        }
        if (!relayRunning) {
            relayRunning = true;
            fire(h -> h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_CONNECTING, Constants.RELAY_OK));
            fire(h -> h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_RUNNING, Constants.RELAY_OK));
        }
        return Constants.ERR_OK;
    }

    public synchronized int stopChannelMediaRelay() {
        if (relayRunning) {
            relayRunning = false;
            fire(h -> h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_IDLE, Constants.RELAY_OK));
        }
        return Constants.ERR_OK;
    }

    // Network probe: no Agora server to probe, so the result is unavailable.

    public synchronized int startLastmileProbeTest(LastmileProbeConfig config) {
        if (config == null) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        final IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();
        result.state = Constants.LASTMILE_PROBE_RESULT_UNAVAILABLE;
        // Both results are posted at once here; Agora sends them only after the probe has run for
        // some seconds.
        fire(h -> h.onLastmileQuality(Constants.QUALITY_UNKNOWN));
        fire(h -> h.onLastmileProbeResult(result));
        return Constants.ERR_OK;
    }

    public synchronized int stopLastmileProbeTest() {
        return Constants.ERR_OK;
    }

    // Video: no camera or renderer here; settings are taken and nothing is shown.

    public synchronized int enableVideo() {
        return Constants.ERR_OK;
    }

    public synchronized int disableVideo() {
        return Constants.ERR_OK;
    }

    public synchronized int enableLocalVideo(boolean enabled) {
        return Constants.ERR_OK;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        return Constants.ERR_OK;
    }

    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        return Constants.ERR_OK;
    }

    public synchronized int muteAllRemoteVideoStreams(boolean muted) {
        return Constants.ERR_OK;
    }

    public synchronized int setupLocalVideo(VideoCanvas local) {
        return Constants.ERR_OK;
    }

    public synchronized int setupRemoteVideo(VideoCanvas remote) {
        return Constants.ERR_OK;
    }

    public synchronized int setLocalRenderMode(int renderMode, int mirrorMode) {
        return Constants.ERR_OK;
    }

    public synchronized int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return Constants.ERR_OK;
    }

    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? Constants.ERR_INVALID_ARGUMENT : Constants.ERR_OK;
    }

    public synchronized int registerVideoFrameObserver(IVideoFrameObserver observer) {
        return Constants.ERR_OK;
    }

    public synchronized int startPreview() {
        return Constants.ERR_OK;
    }

    public synchronized int stopPreview() {
        return Constants.ERR_OK;
    }

    public synchronized int switchCamera() {
        return Constants.ERR_OK;
    }

    public synchronized int setCameraTorchOn(boolean isOn) {
        return Constants.ERR_OK;
    }

    // Logs and reports: nothing is uploaded.

    public synchronized int setLogFile(String filePath) {
        // filePath is ignored and no log is written; Agora writes its SDK log to that file.
        return Constants.ERR_OK;
    }

    public synchronized int setLogFileSize(long fileSizeInKBytes) {
        return Constants.ERR_OK;
    }

    public synchronized int setParameters(String parameters) {
        // The string is ignored; Agora parses it as JSON and applies the private settings it
        // names.
        return Constants.ERR_OK;
    }

    public synchronized int sendCustomReportMessage(String id, String category, String event, String label, int value) {
        return Constants.ERR_OK;
    }
}
