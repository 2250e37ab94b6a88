/*
 * Abstract engine type that RTCEngineManager returns, so callers drive either backend through one
 * set of methods. Parameters mix Agora types such as ChannelMediaOptions, VideoCanvas and
 * VideoEncoderConfiguration with TRTC types such as TRTCViewMargin and TRTCSpeedTestParams. In the
 * Agora implementation, TRTC-typed arguments are not passed to the SDK. Most methods return an
 * int, which the Agora implementation takes straight from the SDK.
 */
package com.tencent.rtc.aio;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.internal.LastmileProbeConfig;
import io.agora.rtc2.video.ChannelMediaRelayConfiguration;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Agora 与 TRTC 兼容类
 */
public abstract class AIORTCEngine {

    public abstract int adjustAudioMixingVolume(int volume);

    public abstract int adjustPlaybackSignalVolume(int volume);

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int adjustUserPlaybackSignalVolume(int uid, int volume);

    public abstract int disableAudio();

    public abstract int disableVideo();

    public abstract int enableAudio();

    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad);

    public abstract int enableExtension(String providerName, String extensionName, boolean enable);

    public abstract int enableInEarMonitoring(boolean enabled);

    public abstract int enableLocalAudio(boolean enabled);

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int enableVideo();

    public abstract int getAudioMixingCurrentPosition();

    public abstract int getAudioMixingDuration();

    /**
     * The Agora implementation answers without querying the device: it logs an error and returns
     * true, even after switchCamera.
     */
    public abstract boolean isFrontCamera();

    public abstract boolean isSpeakerphoneEnabled();

    /**
     * Two joinChannel overloads with different argument shapes: this one takes a uid then a
     * ChannelMediaOptions, the other an info string before the uid. The Agora implementation
     * forwards each to the SDK overload of the same shape.
     */
    public abstract int joinChannel(String accessToken, String channelName, int optionalUid, ChannelMediaOptions options);

    public abstract int joinChannel(String accessToken, String channelId, String info, int uid);

    public abstract int leaveChannel();

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteRemoteAudioStream(int uid, boolean muted);

    public abstract int muteRemoteVideoStream(int uid, boolean muted);

    public abstract int pauseAudioMixing();

    public abstract int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    /**
     * Same as the overload above plus a startPos argument; the Agora implementation forwards both
     * as given.
     */
    public abstract int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos);

    /**
     * Takes Object, so the accepted observer type is checked inside each implementation. The Agora
     * one forwards an IVideoFrameObserver or null and returns -1 for anything else.
     */
    public abstract int registerVideoFrameObserver(Object observer);

    public abstract int resumeAudioMixing();

    public abstract int sendCustomReportMessage(String id, String category, String event, String label, int value);

    public abstract int setAINSMode(boolean enabled, int mode);

    public abstract int setAudioMixingPosition(int pos);

    public abstract int setAudioProfile(int profile);

    public abstract int setAudioScenario(int scenario);

    public abstract int setCameraTorchOn(boolean isOn);

    public abstract int setChannelProfile(int profile);

    public abstract int setClientRole(int role);

    public abstract int setClientRole(int role, ClientRoleOptions options);

    /**
     * Returns void and takes a TRTC margin type; the Agora implementation has an empty body, so
     * the call has no effect there.
     */
    public abstract void setDebugViewMargin(int uid, TRTCCloud.TRTCViewMargin margin);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setInEarMonitoringVolume(int volume);

    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);

    public abstract int setLogFile(String filePath);

    public abstract int setLogFileSize(long fileSize);

    public abstract int setParameters(String parameters);

    public abstract int setRemoteRenderMode(int uid, int renderMode, int mirrorMode);

    public abstract int setRouteInCommunicationMode(int mode);

    /**
     * The Agora implementation reads orientationMode for a log line before forwarding, so a null
     * configuration throws NullPointerException there.
     */
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration videoEncoderConfiguration);

    public abstract int setupLocalVideo(VideoCanvas videoCanvas);

    public abstract int setupRemoteVideo(VideoCanvas videoCanvas);

    /**
     * Also void; empty in the Agora implementation.
     */
    public abstract void showDebugView(int type);

    public abstract int startAudioMixing(String filePath, boolean loopback, int cycle);

    /**
     * Adds startPos to the three-argument form; the Agora implementation forwards each overload to
     * the SDK form of the same shape.
     */
    public abstract int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos);

    /**
     * Carries one probe configuration per SDK; the Agora implementation passes only the
     * LastmileProbeConfig to its SDK.
     */
    public abstract int startLastmileProbeTest(LastmileProbeConfig lastmileProbeConfig, TRTCCloudDef.TRTCSpeedTestParams speedTestParams);

    public abstract int startOrUpdateChannelMediaRelay(ChannelMediaRelayConfiguration channelMediaRelayConfiguration);

    public abstract int startPreview();

    public abstract int stopAudioMixing();

    public abstract int stopChannelMediaRelay();

    public abstract int stopEffect(int soundId);

    public abstract int stopLastmileProbeTest();

    public abstract int stopPreview();

    public abstract int switchCamera();

    public abstract int updateChannelMediaOptions(ChannelMediaOptions channelMediaOptions);
}
