/*
 * The process keeps one instance in a static field; create() builds it and destroy() tears it down
 * through uninit(). Calls from the room code run under the instance lock and go to TRTCCloud or
 * its audio effect manager. Fields such as the channel, uid, role and music path record what TRTC
 * does not hand back. The TRTC listener and the music observer read those fields under the same
 * lock and turn TRTC results into Agora-style events for the event handler.
 */
package com.tencent.rtc.aio.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtc.aio.AIORTCEngine;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.internal.LastmileProbeConfig;
import io.agora.rtc2.video.ChannelMediaInfo;
import io.agora.rtc2.video.ChannelMediaRelayConfiguration;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Adapter that forwards each AIORTCEngine call to the shared TRTCCloud, held once per process in
 * sInstance, and turns TRTC's room and music callbacks into the IRtcEngineEventHandler callbacks
 * the room code handles. Results are Agora codes; the channel is a TRTC string room id and the
 * uid is the TRTC user id.
 */
public class TRTCCloudWrapper extends AIORTCEngine {
    private static final String TAG = TRTCCloudWrapper.class.getSimpleName();

    /** Music id of the background track; sound effects play under their own sound ids. */
    private static final int BGM_ID = Integer.MAX_VALUE;

    /**
     * Set by create() and cleared by destroy(); it stays null until the first create().
     */
    private static TRTCCloudWrapper sInstance = null;

    /**
     * Not synchronized itself; RTCEngineManager calls it under its own class lock. Once an
     * instance exists, later arguments are ignored and that instance is returned.
     */
    public static TRTCCloudWrapper create(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        if (sInstance == null) {
            sInstance = new TRTCCloudWrapper(context, appId, eventHandler);
        }
        return sInstance;
    }

    /**
     * The same plain view as on the Agora path; nothing links it to the engine.
     */
    public static SurfaceView createRendererView(Context context) {
        return AgoraEngineWrapper.createRendererView(context);
    }

    public static void destroy() {
        // uninit() runs only on an existing instance, but the field is cleared in any case, so the
        // next create() builds a new wrapper that calls sharedInstance again.
        if (sInstance != null) {
            sInstance.uninit();
        }
        sInstance = null;
    }

    /**
     * Not final, because uninit() sets it to null.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Never null: the constructor puts an empty handler in place of a null one, so the callbacks
     * below call it without a check.
     */
    private final IRtcEngineEventHandler mEventHandler;
    /**
     * TRTC reports on the main looper and its events are passed straight on; the wrapper's own
     * reports (pause, resume and stop of the music) are posted there after them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** TRTC's SDKAppID is a number; an id that isn't one enters as 0. */
    private final int mSdkAppId;

    /**
     * Recorded by joinChannel so onEnterRoom can report the channel and uid, and onExitRoom the
     * time spent, since TRTC's callbacks carry neither.
     */
    private String mChannelId;
    private int mUid;
    /**
     * Taken from uptimeMillis because onExitRoom subtracts it from the same clock; the two must
     * match.
     */
    private long mJoinedAt;
    private int mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
    /**
     * mClientRole is the role last asked for, while mRoleBeforeSwitch and mRoleOptions are kept
     * for onSwitchRole, which reports the old and new roles once TRTC answers.
     */
    private int mRoleBeforeSwitch = Constants.CLIENT_ROLE_AUDIENCE;
    private ClientRoleOptions mRoleOptions = new ClientRoleOptions();
    /**
     * Kept apart from the role, so that switching to broadcaster starts capture only if local
     * audio was not disabled.
     */
    private boolean mLocalAudioEnabled = true;
    /**
     * Set by setAudioProfile and read the next time updateLocalAudio starts capture; a capture
     * already running is not restarted by a profile change.
     */
    private int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    private boolean mSpeakerphone = true;
    /** Set while the background track is playing or paused. */
    private String mMixingPath;
    /**
     * Meaningful only while mMixingPath is set; pause and resume check both to refuse a repeated
     * or out-of-order call.
     */
    private boolean mMixingPaused;

    private TRTCCloudWrapper(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        mEventHandler = eventHandler != null ? eventHandler : new IRtcEngineEventHandler() {
        };
        int sdkAppId = 0;
        try {
            // Construction goes on when parsing fails; the error is only logged.
            sdkAppId = Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "appId is not a TRTC SDKAppID: " + appId);
        }
        mSdkAppId = sdkAppId;
        // The shared TRTCCloud is process-wide; uninit() destroys it, and a later wrapper calls
        // sharedInstance again.
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mTRTCCloud.setListener(mTRTCListener);
        // The observer is bound to BGM_ID only, so sound effects, which play under their own ids,
        // raise no mixing state events.
        mTRTCCloud.getAudioEffectManager().setMusicObserver(BGM_ID, mBGMObserver);
    }

    private void report(Runnable event) {
        // Posting lets the calling synchronized method finish and release the lock before the
        // handler runs, instead of running the handler inside that call.
        mMainHandler.post(event);
    }

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onError(int errCode, String errMsg, android.os.Bundle extraInfo) {
            // TRTC's code and message are logged, and only the code is passed on, unchanged, to
            // onError.
            Log.e(TAG, "onError " + errCode + " " + errMsg);
            mEventHandler.onError(errCode);
        }

        @Override
        public void onEnterRoom(long result) {
            // A positive result counts as entered and is passed on as the elapsed argument of
            // onJoinChannelSuccess; zero or below counts as failure and is passed on through
            // onError.
            if (result > 0) {
                String channel;
                int uid;
                // Read under the instance lock because joinChannel writes these fields under the
                // same lock; the handler is called after the lock is released.
                synchronized (TRTCCloudWrapper.this) {
                    channel = mChannelId;
                    uid = mUid;
                }
                mEventHandler.onJoinChannelSuccess(channel, uid, (int) result);
            } else {
                synchronized (TRTCCloudWrapper.this) {
                    // After a failed entry no channel stays recorded.
                    mChannelId = null;
                }
                mEventHandler.onError((int) result);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            synchronized (TRTCCloudWrapper.this) {
                // Whole seconds since the last joinChannel call, not since TRTC confirmed entry: a
                // join at uptime 5000 ms and an exit at 65500 ms give 60500 / 1000 = 60.
                stats.totalDuration = (int) ((SystemClock.uptimeMillis() - mJoinedAt) / 1000);
            }
            stats.users = 1;
            mEventHandler.onLeaveChannel(stats);
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            // TRTC's answer carries no roles, so the old role, new role and options come from what
            // setClientRole stored before calling switchRole.
            int oldRole;
            int newRole;
            ClientRoleOptions options;
            synchronized (TRTCCloudWrapper.this) {
                oldRole = mRoleBeforeSwitch;
                newRole = mClientRole;
                options = mRoleOptions;
            }
            // errCode 0 is success; any other code is passed on together with the role held before
            // the switch.
            if (errCode == 0) {
                mEventHandler.onClientRoleChanged(oldRole, newRole, options);
            } else {
                mEventHandler.onClientRoleChangeFailed(errCode, oldRole);
            }
        }

        /**
         * The local user has an empty id and is reported as uid 0, as Agora does; an id that
         * isn't a number is left out, and so is a silent user (volume 0): the room shows a speaking
         * ripple for each user handed on (on Agora quiet reports are dropped before the room).
         */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
            if (userVolumes != null) {
                for (TRTCCloudDef.TRTCVolumeInfo volumeInfo : userVolumes) {
                    if (volumeInfo.volume <= 0) continue;
                    IRtcEngineEventHandler.AudioVolumeInfo speaker = new IRtcEngineEventHandler.AudioVolumeInfo();
                    try {
                        speaker.uid = TextUtils.isEmpty(volumeInfo.userId) ? 0 : Integer.parseInt(volumeInfo.userId);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    speaker.volume = volumeInfo.volume;
                    speakers.add(speaker);
                }
            }
            // The array is empty when no one passes the filter, and the handler is still called
            // with TRTC's total volume.
            IRtcEngineEventHandler.AudioVolumeInfo[] array = speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]);
            mEventHandler.onAudioVolumeIndication(array, totalVolume);
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            // A connection result becomes relay running on success or relay failure otherwise,
            // with TRTC's error code passed as the relay code.
            int state = errCode == 0 ? Constants.RELAY_STATE_RUNNING : Constants.RELAY_STATE_FAILURE;
            mEventHandler.onChannelMediaRelayStateChanged(state, errCode);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            // A disconnect is reported as relay idle whatever code TRTC gives.
            mEventHandler.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_IDLE, errCode);
        }

        @Override
        public void onSpeedTestResult(TRTCCloudDef.TRTCSpeedTestResult result) {
            IRtcEngineEventHandler.LastmileProbeResult probe = new IRtcEngineEventHandler.LastmileProbeResult();
            // A successful test is reported as a complete probe, and a failed one as unavailable.
            probe.state = (short) (result.success ? Constants.LASTMILE_PROBE_RESULT_COMPLETE : Constants.LASTMILE_PROBE_RESULT_UNAVAILABLE);
            probe.rtt = result.rtt;
            // The loss rate is multiplied by 100 and cut to an int: 0.057 gives 5.
            probe.uplinkReport.packetLossRate = (int) (result.upLostRate * 100);
            probe.uplinkReport.availableBandwidth = result.availableUpBandwidth;
            probe.downlinkReport.packetLossRate = (int) (result.downLostRate * 100);
            probe.downlinkReport.availableBandwidth = result.availableDownBandwidth;
            // Quality goes out first as its own event, then the probe result.
            mEventHandler.onLastmileQuality(result.quality);
            mEventHandler.onLastmileProbeResult(probe);
        }
    };

    private final TXAudioEffectManager.TXMusicPlayObserver mBGMObserver = new TXAudioEffectManager.TXMusicPlayObserver() {
        @Override
        public void onStart(int id, int errCode) {
            // errCode 0 means playback started. On any other code the path is cleared, so pause,
            // resume, seek, position and duration calls refuse or return 0 until the next start.
            if (errCode == 0) {
                mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_STARTED_BY_USER);
            } else {
                synchronized (TRTCCloudWrapper.this) {
                    mMixingPath = null;
                }
                mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_FAILED, Constants.AUDIO_MIXING_REASON_CAN_NOT_OPEN);
            }
        }

        @Override
        public void onComplete(int id, int errCode) {
            synchronized (TRTCCloudWrapper.this) {
                mMixingPath = null;
            }
            mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
        }
    };

    private static int toTRTCRole(int role) {
        // Any role other than broadcaster maps to audience.
        return role == Constants.CLIENT_ROLE_BROADCASTER ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
    }

    /**
     * TRTC captures only for an anchor, so capture runs while local audio is enabled and the role
     * is broadcaster.
     */
    private void updateLocalAudio() {
        // Example: enableLocalAudio(true) while audience stops capture; a later setClientRole with
        // broadcaster starts it with mAudioQuality.
        if (mLocalAudioEnabled && mClientRole == Constants.CLIENT_ROLE_BROADCASTER) {
            mTRTCCloud.startLocalAudio(mAudioQuality);
        } else {
            mTRTCCloud.stopLocalAudio();
        }
    }

    @Override
    public synchronized int adjustAudioMixingVolume(int volume) {
        // The same volume goes to local playout and to the published stream, so the local user and
        // the room hear the track at one level.
        TXAudioEffectManager manager = mTRTCCloud.getAudioEffectManager();
        manager.setMusicPlayoutVolume(BGM_ID, volume);
        manager.setMusicPublishVolume(BGM_ID, volume);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int adjustPlaybackSignalVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int adjustRecordingSignalVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int adjustUserPlaybackSignalVolume(int uid, int volume) {
        // TRTC names users by string, so the numeric uid becomes its decimal text, the same form
        // joinChannel uses for the user id.
        mTRTCCloud.setRemoteAudioVolume(String.valueOf(uid), volume);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int disableAudio() {
        // Remote audio is muted and local capture stopped; enableAudio undoes both. Local audio
        // goes through enableLocalAudio so the flag and the role check stay in step.
        mTRTCCloud.muteAllRemoteAudio(true);
        return enableLocalAudio(false);
    }

    @Override
    public synchronized int enableAudio() {
        mTRTCCloud.muteAllRemoteAudio(false);
        return enableLocalAudio(true);
    }

    @Override
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // Only the interval is passed on; smooth and reportVad are not used.
        mTRTCCloud.enableAudioVolumeEvaluation(interval);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int enableInEarMonitoring(boolean enabled) {
        mTRTCCloud.getAudioEffectManager().enableVoiceEarMonitor(enabled);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setInEarMonitoringVolume(int volume) {
        mTRTCCloud.getAudioEffectManager().setVoiceEarMonitorVolume(volume);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int enableLocalAudio(boolean enabled) {
        mLocalAudioEnabled = enabled;
        updateLocalAudio();
        return Constants.ERR_OK;
    }

    @Override
    public synchronized boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    @Override
    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        // Sets the route at once, the same way as setEnableSpeakerphone.
        return setEnableSpeakerphone(defaultToSpeaker);
    }

    @Override
    public synchronized int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        // false routes audio to the earpiece.
        mTRTCCloud.setAudioRoute(enabled ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        return Constants.ERR_OK;
    }

    @Override
    public int joinChannel(String accessToken, String channelId, String info, int uid) {
        // The info string is not used; the call goes on with no options.
        return joinChannel(accessToken, channelId, uid, null);
    }

    /**
     * Enters the TRTC voice chat room named by channelName; the access token is the user
     * signature.
     */
    @Override
    public synchronized int joinChannel(String accessToken, String channelName, int optionalUid, ChannelMediaOptions options) {
        // An empty room name is refused before any state changes.
        if (TextUtils.isEmpty(channelName)) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        // A role in the options is stored before enterRoom, so the user enters with it; without
        // one the role last set stays.
        if (options != null && options.clientRoleType != null) {
            mClientRole = options.clientRoleType;
        }
        if (options != null && options.publishMicrophoneTrack != null) {
            // false mutes the local stream and true unmutes it. Muting is separate from capture,
            // which updateLocalAudio controls.
            mTRTCCloud.muteLocalAudio(!options.publishMicrophoneTrack);
        }
        mChannelId = channelName;
        mUid = optionalUid;
        mJoinedAt = SystemClock.uptimeMillis();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        // The user id is the decimal text of optionalUid: uid 1234 enters as "1234", and uid 0 as
        // "0".
        params.userId = String.valueOf(optionalUid);
        params.userSig = accessToken;
        params.strRoomId = channelName;
        params.role = toTRTCRole(mClientRole);
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
        // Capture starts or stops after the entry request, following the role given to enterRoom
        // and the local audio flag.
        updateLocalAudio();
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int leaveChannel() {
        // Only asks TRTC to leave. Channel and uid stay recorded, and the leave event comes later
        // through onExitRoom.
        mTRTCCloud.exitRoom();
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        mTRTCCloud.muteAllRemoteAudio(muted);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int muteLocalAudioStream(boolean muted) {
        mTRTCCloud.muteLocalAudio(muted);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        mTRTCCloud.muteRemoteAudio(String.valueOf(uid), muted);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setChannelProfile(int profile) {
        // The scene is always the voice chat room, given when the room is entered.
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setClientRole(int role) {
        return setClientRole(role, new ClientRoleOptions());
    }

    @Override
    public synchronized int setClientRole(int role, ClientRoleOptions clientRoleOptions) {
        // Any role other than broadcaster or audience is refused before a field changes.
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        // The previous role is saved before the new one is stored, so onSwitchRole can report
        // both.
        mRoleBeforeSwitch = mClientRole;
        mClientRole = role;
        // A null argument becomes empty options, so onClientRoleChanged gets options from here
        // rather than null.
        mRoleOptions = clientRoleOptions != null ? clientRoleOptions : new ClientRoleOptions();
        mTRTCCloud.switchRole(toTRTCRole(role));
        // Capture follows the new role at once: audience stops it, and broadcaster starts it if
        // local audio is enabled.
        updateLocalAudio();
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (options == null) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        if (options.clientRoleType != null) {
            // Goes through setClientRole with empty options, so role state, the TRTC switch and
            // capture change the same way as after a direct call.
            setClientRole(options.clientRoleType);
        }
        if (options.publishMicrophoneTrack != null) {
            mTRTCCloud.muteLocalAudio(!options.publishMicrophoneTrack);
        }
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setAudioProfile(int profile) {
        // Speech standard maps to speech quality and default to default quality; every other
        // profile maps to music quality.
        if (profile == Constants.AUDIO_PROFILE_SPEECH_STANDARD) {
            mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
        } else if (profile == Constants.AUDIO_PROFILE_DEFAULT) {
            mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        } else {
            mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
        }
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setAudioScenario(int scenario) {
        // The scenario is accepted and not applied.
        return Constants.ERR_OK;
    }

    // Background music

    @Override
    public int startAudioMixing(String filePath, boolean loopback, int cycle) {
        // Plays from position 0.
        return startAudioMixing(filePath, loopback, cycle, 0);
    }

    /**
     * cycle -1 repeats until stopped; n plays n times. A loopback track is heard only locally.
     */
    @Override
    public synchronized int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        // Refused: an empty path, cycle 0, and any cycle below -1, such as -2.
        if (TextUtils.isEmpty(filePath) || cycle == 0 || cycle < -1) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(BGM_ID, filePath);
        // TRTC's loopCount counts repeats after the first play, so cycle 3 becomes loopCount 2,
        // and -1 passes through as endless.
        param.loopCount = cycle == -1 ? -1 : cycle - 1;
        param.publish = !loopback;
        param.startTimeMS = startPos;
        // The path is recorded before the result is known; a start that fails is cleared later in
        // the observer's onStart.
        mMixingPath = filePath;
        mMixingPaused = false;
        mTRTCCloud.getAudioEffectManager().startPlayMusic(param);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int pauseAudioMixing() {
        // Refused when nothing is recorded or the track is already paused, so a second pause sends
        // no second paused event.
        if (mMixingPath == null || mMixingPaused) {
            return Constants.ERR_NOT_READY;
        }
        mMixingPaused = true;
        mTRTCCloud.getAudioEffectManager().pausePlayMusic(BGM_ID);
        // The music observer here reports only start and completion, so the paused event is made
        // by the wrapper and posted.
        report(() -> mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_PAUSED, Constants.AUDIO_MIXING_REASON_PAUSED_BY_USER));
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int resumeAudioMixing() {
        if (mMixingPath == null || !mMixingPaused) {
            return Constants.ERR_NOT_READY;
        }
        mMixingPaused = false;
        mTRTCCloud.getAudioEffectManager().resumePlayMusic(BGM_ID);
        report(() -> mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_PLAYING, Constants.AUDIO_MIXING_REASON_RESUMED_BY_USER));
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int stopAudioMixing() {
        // TRTC is told to stop even when no track is recorded. The stopped event goes out only if
        // a track was recorded, so a second stop stays silent.
        mTRTCCloud.getAudioEffectManager().stopPlayMusic(BGM_ID);
        if (mMixingPath != null) {
            mMixingPath = null;
            report(() -> mEventHandler.onAudioMixingStateChanged(Constants.AUDIO_MIXING_STATE_STOPPED, Constants.AUDIO_MIXING_REASON_STOPPED_BY_USER));
        }
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int setAudioMixingPosition(int pos) {
        if (mMixingPath == null) {
            return Constants.ERR_NOT_READY;
        }
        mTRTCCloud.getAudioEffectManager().seekMusicToPosInMS(BGM_ID, pos);
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int getAudioMixingCurrentPosition() {
        // A negative value from TRTC is raised to 0, and 0 is returned when no track is recorded.
        return mMixingPath == null ? 0 : (int) Math.max(0, mTRTCCloud.getAudioEffectManager().getMusicCurrentPosInMS(BGM_ID));
    }

    @Override
    public synchronized int getAudioMixingDuration() {
        // The duration is looked up by the recorded path, not by the music id.
        return mMixingPath == null ? 0 : (int) Math.max(0, mTRTCCloud.getAudioEffectManager().getMusicDurationInMS(mMixingPath));
    }

    // Sound effects

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        // Plays from position 0.
        return playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish, 0);
    }

    /**
     * pitch, pan and gain have no TRTC counterpart and are not applied.
     */
    @Override
    public synchronized int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos) {
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(soundId, filePath);
        // loopCount is passed through as it is, unlike the cycle of startAudioMixing, which is
        // reduced by one.
        param.loopCount = loopCount;
        param.publish = publish;
        param.isShortFile = true;
        param.startTimeMS = startPos;
        // Unlike background music, the start result comes back at once: ERR_OK if startPlayMusic
        // returns true, ERR_FAILED if not.
        return mTRTCCloud.getAudioEffectManager().startPlayMusic(param) ? Constants.ERR_OK : Constants.ERR_FAILED;
    }

    @Override
    public synchronized int stopEffect(int soundId) {
        mTRTCCloud.getAudioEffectManager().stopPlayMusic(soundId);
        return Constants.ERR_OK;
    }

    // Cross-room PK

    /**
     * TRTC connects one other room: the first destination's channel and uid name it.
     */
    @Override
    public synchronized int startOrUpdateChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        // A null configuration or one with no destination is refused.
        if (configuration == null || configuration.getDestChannelMediaInfos().isEmpty()) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        // The map's iteration order decides which destination counts as first; the rest are not
        // connected.
        ChannelMediaInfo dest = configuration.getDestChannelMediaInfos().values().iterator().next();
        JSONObject param = new JSONObject();
        try {
            // connectOtherRoom takes a JSON string with the room id and the user id as text:
            // channel "2001" with uid 77 gives {"strRoomId":"2001","userId":"77"}.
            param.put("strRoomId", dest.channelName);
            param.put("userId", String.valueOf(dest.uid));
        } catch (JSONException e) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        mTRTCCloud.connectOtherRoom(param.toString());
        return Constants.ERR_OK;
    }

    @Override
    public synchronized int stopChannelMediaRelay() {
        // The result comes back through onDisConnectOtherRoom and is reported as relay idle.
        mTRTCCloud.disconnectOtherRoom();
        return Constants.ERR_OK;
    }

    // Network probe

    /**
     * Only the TRTC speed test parameters are used; the Agora probe config is ignored.
     */
    @Override
    public synchronized int startLastmileProbeTest(LastmileProbeConfig lastmileProbeConfig, TRTCCloudDef.TRTCSpeedTestParams speedTestParams) {
        if (speedTestParams == null) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        // TRTC's return value is passed back unchanged, and the result arrives through
        // onSpeedTestResult.
        return mTRTCCloud.startSpeedTest(speedTestParams);
    }

    @Override
    public synchronized int stopLastmileProbeTest() {
        mTRTCCloud.stopSpeedTest();
        return Constants.ERR_OK;
    }

    // Debug view and logs

    @Override
    public synchronized void showDebugView(int type) {
        mTRTCCloud.showDebugView(type);
    }

    @Override
    public synchronized void setDebugViewMargin(int uid, TRTCCloud.TRTCViewMargin margin) {
        // The uid is given to TRTC as decimal text, as elsewhere in this class.
        mTRTCCloud.setDebugViewMargin(String.valueOf(uid), margin);
    }

    @Override
    public int setLogFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        // TRTC takes a log folder, so only the parent directory of the given file is used:
        // logs/rtc/engine.log gives logs/rtc.
        TRTCCloud.setLogDirPath(new File(filePath).getParent());
        return Constants.ERR_OK;
    }

    @Override
    public int setLogFileSize(long fileSize) {
        // The size is accepted and not applied.
        return Constants.ERR_OK;
    }

    // Agora-only calls: TRTC has no counterpart for these.

    private int notSupported(String api) {
        // Each unsupported call is logged by name and returns ERR_NOT_SUPPORTED.
        Log.e(TAG, "trtc_api " + api + " is not supported on the TRTC path");
        return Constants.ERR_NOT_SUPPORTED;
    }

    @Override
    public int enableExtension(String providerName, String extensionName, boolean enable) {
        return notSupported("enableExtension");
    }

    @Override
    public int sendCustomReportMessage(String id, String category, String event, String label, int value) {
        return notSupported("sendCustomReportMessage");
    }

    @Override
    public int setAINSMode(boolean enabled, int mode) {
        return notSupported("setAINSMode");
    }

    @Override
    public int setParameters(String parameters) {
        return notSupported("setParameters");
    }

    @Override
    public int setRouteInCommunicationMode(int mode) {
        return notSupported("setRouteInCommunicationMode");
    }

    // Video: the voice chat room scene carries no video.

    @Override
    public int disableVideo() {
        return notSupported("disableVideo");
    }

    @Override
    public int enableVideo() {
        return notSupported("enableVideo");
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return notSupported("enableLocalVideo");
    }

    @Override
    public boolean isFrontCamera() {
        // The call is logged as unsupported, then true is returned, because a boolean result
        // cannot carry the error code.
        notSupported("isFrontCamera");
        return true;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return notSupported("muteAllRemoteVideoStreams");
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return notSupported("muteLocalVideoStream");
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean muted) {
        return notSupported("muteRemoteVideoStream");
    }

    @Override
    public int registerVideoFrameObserver(Object observer) {
        return notSupported("registerVideoFrameObserver");
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        return notSupported("setCameraTorchOn");
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return notSupported("setLocalRenderMode");
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return notSupported("setRemoteRenderMode");
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return notSupported("setVideoEncoderConfiguration");
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        return notSupported("setupLocalVideo");
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        return notSupported("setupRemoteVideo");
    }

    @Override
    public int startPreview() {
        return notSupported("startPreview");
    }

    @Override
    public int stopPreview() {
        return notSupported("stopPreview");
    }

    @Override
    public int switchCamera() {
        return notSupported("switchCamera");
    }

    /**
     * Leaves the room and drops the shared cloud; the wrapper takes no calls after this.
     */
    public synchronized void uninit() {
        // Listener and music observer are removed first, so the onExitRoom from the exit below
        // does not reach the event handler.
        mTRTCCloud.setListener(null);
        mTRTCCloud.getAudioEffectManager().setMusicObserver(BGM_ID, null);
        mTRTCCloud.exitRoom();
        // Destroys the process-wide cloud; a create() after destroy() gets a new one.
        TRTCCloud.destroySharedInstance();
        // Drops mixing events still waiting in the queue, so none reach the handler after
        // teardown.
        mMainHandler.removeCallbacksAndMessages(null);
        mTRTCCloud = null;
    }
}
