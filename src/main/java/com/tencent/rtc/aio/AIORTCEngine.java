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

    /**
     * Each int method returns the backend's result code. AgoraEngineWrapper passes the RtcEngine
     * value through unchanged, so the codes mean what that SDK defines.
     */
    public abstract int adjustAudioMixingVolume(int i);

    public abstract int adjustPlaybackSignalVolume(int i);

    public abstract int adjustRecordingSignalVolume(int i);

    public abstract int adjustUserPlaybackSignalVolume(int i, int i2);

    public abstract int disableAudio();

    public abstract int disableVideo();

    public abstract int enableAudio();

    public abstract int enableAudioVolumeIndication(int i, int i2, boolean z);

    public abstract int enableExtension(String str, String str2, boolean z);

    public abstract int enableInEarMonitoring(boolean z);

    public abstract int enableLocalAudio(boolean z);

    public abstract int enableLocalVideo(boolean z);

    public abstract int enableVideo();

    public abstract int getAudioMixingCurrentPosition();

    public abstract int getAudioMixingDuration();

    /**
     * The Agora implementation always returns true, whatever camera is active.
     */
    public abstract boolean isFrontCamera();

    public abstract boolean isSpeakerphoneEnabled();

    /**
     * The two joinChannel overloads order their arguments differently. Here the uid comes third
     * and options last; in the other, a String info comes third and the uid last.
     */
    public abstract int joinChannel(String str, String str2, int i, ChannelMediaOptions channelMediaOptions);

    public abstract int joinChannel(String str, String str2, String str3, int i);

    public abstract int leaveChannel();

    public abstract int muteAllRemoteAudioStreams(boolean z);

    public abstract int muteAllRemoteVideoStreams(boolean z);

    public abstract int muteLocalAudioStream(boolean z);

    public abstract int muteLocalVideoStream(boolean z);

    public abstract int muteRemoteAudioStream(int i, boolean z);

    public abstract int muteRemoteVideoStream(int i, boolean z);

    public abstract int pauseAudioMixing();

    public abstract int playEffect(int i, String str, int i2, double d, double d2, double d3, boolean z);

    public abstract int playEffect(int i, String str, int i2, double d, double d2, double d3, boolean z, int i3);

    /**
     * Typed as Object so each backend's own observer type fits one signature. Implementations must
     * check the runtime type themselves; the Agora one returns -1 for a type it does not accept.
     */
    public abstract int registerVideoFrameObserver(Object obj);

    public abstract int resumeAudioMixing();

    public abstract int sendCustomReportMessage(String str, String str2, String str3, String str4, int i);

    public abstract int setAINSMode(boolean z, int i);

    public abstract int setAudioMixingPosition(int i);

    public abstract int setAudioProfile(int i);

    public abstract int setAudioScenario(int i);

    public abstract int setCameraTorchOn(boolean z);

    public abstract int setChannelProfile(int i);

    public abstract int setClientRole(int i);

    public abstract int setClientRole(int i, ClientRoleOptions clientRoleOptions);

    /**
     * Takes a TRTC margin type even on the Agora path, where this call and showDebugView do
     * nothing.
     */
    public abstract void setDebugViewMargin(int i, TRTCCloud.TRTCViewMargin tRTCViewMargin);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean z);

    public abstract int setEnableSpeakerphone(boolean z);

    public abstract int setInEarMonitoringVolume(int i);

    public abstract int setLocalRenderMode(int i, int i2);

    public abstract int setLogFile(String str);

    public abstract int setLogFileSize(long j);

    public abstract int setParameters(String str);

    public abstract int setRemoteRenderMode(int i, int i2, int i3);

    public abstract int setRouteInCommunicationMode(int i);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration videoEncoderConfiguration);

    public abstract int setupLocalVideo(VideoCanvas videoCanvas);

    public abstract int setupRemoteVideo(VideoCanvas videoCanvas);

    public abstract void showDebugView(int i);

    public abstract int startAudioMixing(String str, boolean z, int i);

    public abstract int startAudioMixing(String str, boolean z, int i, int i2);

    /**
     * Carries one config per backend. The Agora implementation forwards only the
     * LastmileProbeConfig and ignores the TRTC speed test parameters.
     */
    public abstract int startLastmileProbeTest(LastmileProbeConfig lastmileProbeConfig, TRTCCloudDef.TRTCSpeedTestParams tRTCSpeedTestParams);

    public abstract int startOrUpdateChannelMediaRelay(ChannelMediaRelayConfiguration channelMediaRelayConfiguration);

    public abstract int startPreview();

    public abstract int stopAudioMixing();

    public abstract int stopChannelMediaRelay();

    public abstract int stopEffect(int i);

    public abstract int stopLastmileProbeTest();

    public abstract int stopPreview();

    public abstract int switchCamera();

    public abstract int updateChannelMediaOptions(ChannelMediaOptions channelMediaOptions);
}
