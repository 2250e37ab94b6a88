/*
 * Implements AIORTCEngine on a single Agora RtcEngine held by one process-wide wrapper. create
 * builds the wrapper on its first call, and the constructor creates the RtcEngine. The engine
 * methods then forward their arguments to that RtcEngine and return its result unchanged, with a
 * few exceptions. isFrontCamera and the two debug-view methods never reach the SDK,
 * registerVideoFrameObserver type-checks its argument, and startLastmileProbeTest forwards only
 * the Agora config. destroy calls uninit, which destroys the SDK engine and nulls the field, then
 * clears the static instance so the next create starts over.
 */
package com.tencent.rtc.aio.wrapper;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.rtc.aio.AIORTCEngine;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.internal.LastmileProbeConfig;
import io.agora.rtc2.video.ChannelMediaRelayConfiguration;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class AgoraEngineWrapper extends AIORTCEngine {
    private static final String TAG = AgoraEngineWrapper.class.getSimpleName();

    /**
     * One wrapper per process, read and written by create and destroy. These static methods take
     * no lock themselves; RTCEngineManager calls them from its synchronized methods.
     */
    private static AgoraEngineWrapper sInstance = null;

    /**
     * Later calls return the existing wrapper and ignore the new context, appId and handler, so
     * changing the appId needs destroy first.
     */
    public static AgoraEngineWrapper create(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        if (sInstance == null) {
            sInstance = new AgoraEngineWrapper(context, appId, eventHandler);
        }
        return sInstance;
    }

    /**
     * Builds a new SurfaceView on each call and only sets it VISIBLE; nothing here binds it to the
     * engine.
     */
    public static SurfaceView createRendererView(Context context) {
        SurfaceView renderView = new SurfaceView(context);
        renderView.setVisibility(View.VISIBLE);
        return renderView;
    }


    /**
     * With no instance this only clears the field; otherwise uninit destroys the SDK engine before
     * the reference is dropped.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.uninit();
        }
        sInstance = null;
    }

    /**
     * Set once by the constructor and null after uninit. After that, every method that forwards to
     * it throws NullPointerException.
     */
    private RtcEngine mARtcEngine = null;

    /**
     * Any exception from RtcEngine.create is logged and rethrown as a RuntimeException carrying
     * the stack trace text. Because the throw escapes create before sInstance is assigned, the
     * field stays null and the next create tries again.
     */
    private AgoraEngineWrapper(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        try {
            mARtcEngine = RtcEngine.create(context, appId, eventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        // This and the plain overrides after it do no range or null checks. Arguments go to the
        // SDK as given, and its int comes back untranslated.
        return mARtcEngine.adjustAudioMixingVolume(volume);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        return mARtcEngine.adjustPlaybackSignalVolume(volume);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return mARtcEngine.adjustRecordingSignalVolume(volume);
    }

    @Override
    public int adjustUserPlaybackSignalVolume(int uid, int volume) {
        return mARtcEngine.adjustUserPlaybackSignalVolume(uid, volume);
    }

    @Override
    public int disableAudio() {
        return mARtcEngine.disableAudio();
    }

    @Override
    public int disableVideo() {
        return mARtcEngine.disableVideo();
    }

    @Override
    public int enableAudio() {
        return mARtcEngine.enableAudio();
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return mARtcEngine.enableAudioVolumeIndication(interval, smooth, reportVad);
    }

    @Override
    public int enableExtension(String providerName, String extensionName, boolean enable) {
        return mARtcEngine.enableExtension(providerName, extensionName, enable);
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        return mARtcEngine.enableInEarMonitoring(enabled);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return mARtcEngine.enableLocalAudio(enabled);
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return mARtcEngine.enableLocalVideo(enabled);
    }

    @Override
    public int enableVideo() {
        return mARtcEngine.enableVideo();
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        // The position here and the duration below are the SDK's values returned as is, with no
        // conversion in this wrapper.
        return mARtcEngine.getAudioMixingCurrentPosition();
    }

    @Override
    public int getAudioMixingDuration() {
        return mARtcEngine.getAudioMixingDuration();
    }

    @Override
    public boolean isFrontCamera() {
        // Does not ask the SDK or the camera: it logs an error tagged with the class's hashCode
        // and returns true, even after switchCamera.
        Log.e(TAG, "(" + AgoraEngineWrapper.class.hashCode() + ")agora_api isFrontCamera is not currently supported");
        return true;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return mARtcEngine.isSpeakerphoneEnabled();
    }

    @Override
    public int joinChannel(String accessToken, String channelId, String info, int uid) {
        // The two joinChannel overloads map one-to-one onto the SDK overloads with the same
        // argument order. Neither records the channel or uid in this wrapper.
        return mARtcEngine.joinChannel(accessToken, channelId, info, uid);
    }

    @Override
    public int joinChannel(String accessToken, String channelName, int optionalUid, ChannelMediaOptions options) {
        return mARtcEngine.joinChannel(accessToken, channelName, optionalUid, options);
    }

    @Override
    public int leaveChannel() {
        return mARtcEngine.leaveChannel();
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return mARtcEngine.muteAllRemoteAudioStreams(muted);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return mARtcEngine.muteAllRemoteVideoStreams(muted);
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return mARtcEngine.muteLocalAudioStream(muted);
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return mARtcEngine.muteLocalVideoStream(muted);
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean muted) {
        return mARtcEngine.muteRemoteAudioStream(uid, muted);
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean muted) {
        return mARtcEngine.muteRemoteVideoStream(uid, muted);
    }

    @Override
    public int pauseAudioMixing() {
        return mARtcEngine.pauseAudioMixing();
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        return mARtcEngine.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos) {
        // Same as the overload above with startPos appended, forwarded in the same position.
        return mARtcEngine.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish, startPos);
    }

    @Override
    public int registerVideoFrameObserver(Object observer) {
        // null passes the check and is forwarded as is, which the cast allows. Any other object
        // that is not an IVideoFrameObserver returns -1 without reaching the SDK.
        if (observer instanceof IVideoFrameObserver || null == observer) {
            return mARtcEngine.registerVideoFrameObserver((IVideoFrameObserver) observer);
        } else {
            return -1;
        }
    }

    @Override
    public int resumeAudioMixing() {
        return mARtcEngine.resumeAudioMixing();
    }

    @Override
    public int sendCustomReportMessage(String id, String category, String event, String label, int value) {
        return mARtcEngine.sendCustomReportMessage(id, category, event, label, value);
    }

    @Override
    public int setAINSMode(boolean enabled, int mode) {
        return mARtcEngine.setAINSMode(enabled, mode);
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return mARtcEngine.setAudioMixingPosition(pos);
    }

    @Override
    public int setAudioProfile(int profile) {
        return mARtcEngine.setAudioProfile(profile);
    }

    @Override
    public int setAudioScenario(int scenario) {
        return mARtcEngine.setAudioScenario(scenario);
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        return mARtcEngine.setCameraTorchOn(isOn);
    }

    @Override
    public int setChannelProfile(int profile) {
        return mARtcEngine.setChannelProfile(profile);
    }

    @Override
    public int setClientRole(int role) {
        return mARtcEngine.setClientRole(role);
    }

    @Override
    public int setClientRole(int role, ClientRoleOptions options) {
        // Options are forwarded as given; the single-argument overload above sends no options.
        return mARtcEngine.setClientRole(role, options);
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return mARtcEngine.setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker);
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        return mARtcEngine.setEnableSpeakerphone(enabled);
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        return mARtcEngine.setInEarMonitoringVolume(volume);
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return mARtcEngine.setLocalRenderMode(renderMode, mirrorMode);
    }

    @Override
    public int setLogFile(String filePath) {
        return mARtcEngine.setLogFile(filePath);
    }

    @Override
    public int setLogFileSize(long fileSize) {
        return mARtcEngine.setLogFileSize(fileSize);
    }

    @Override
    public int setParameters(String parameters) {
        return mARtcEngine.setParameters(parameters);
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return mARtcEngine.setRemoteRenderMode(uid, renderMode, mirrorMode);
    }

    @Override
    public int setRouteInCommunicationMode(int mode) {
        return mARtcEngine.setRouteInCommunicationMode(mode);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        // Logs config.orientationMode before forwarding, so a null config throws
        // NullPointerException here rather than in the SDK.
        Log.i(TAG, "config=" + config.orientationMode);
        return mARtcEngine.setVideoEncoderConfiguration(config);
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        return mARtcEngine.setupLocalVideo(local);
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        return mARtcEngine.setupRemoteVideo(remote);
    }

    /**
     * Empty body: the call returns without touching the engine, whatever the type.
     */
    @Override
    public void showDebugView(int type) {

    }

    /**
     * Empty body as well; the direction and the TRTC margin play no part in this backend.
     */
    @Override
    public void setDebugViewMargin(int direction, TRTCCloud.TRTCViewMargin margin) {

    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, int cycle) {
        return mARtcEngine.startAudioMixing(filePath, loopback, cycle);
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        // startPos is passed as the fourth SDK argument; the three-argument form above sends none.
        return mARtcEngine.startAudioMixing(filePath, loopback, cycle, startPos);
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config, TRTCCloudDef.TRTCSpeedTestParams speedTestParams) {
        // Only the Agora probe config reaches the SDK; the TRTC speed-test params take no part in
        // this backend.
        return mARtcEngine.startLastmileProbeTest(config);
    }

    @Override
    public int startOrUpdateChannelMediaRelay(ChannelMediaRelayConfiguration configuration) {
        return mARtcEngine.startOrUpdateChannelMediaRelay(configuration);
    }

    @Override
    public int startPreview() {
        return mARtcEngine.startPreview();
    }

    @Override
    public int stopAudioMixing() {
        return mARtcEngine.stopAudioMixing();
    }

    @Override
    public int stopChannelMediaRelay() {
        return mARtcEngine.stopChannelMediaRelay();
    }

    @Override
    public int stopEffect(int soundId) {
        return mARtcEngine.stopEffect(soundId);
    }

    @Override
    public int stopLastmileProbeTest() {
        return mARtcEngine.stopLastmileProbeTest();
    }

    @Override
    public int stopPreview() {
        return mARtcEngine.stopPreview();
    }

    @Override
    public int switchCamera() {
        return mARtcEngine.switchCamera();
    }

    @Override
    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        // Options go straight to the SDK; nothing in this wrapper keeps a copy of the last options
        // set.
        return mARtcEngine.updateChannelMediaOptions(options);
    }

    /**
     * Destroys the SDK engine through the static RtcEngine.destroy, then drops the reference.
     * Reach it through destroy, which also clears sInstance. A direct call leaves sInstance
     * pointing at this wrapper, so create would hand back a wrapper whose engine is null.
     */
    public void uninit() {
        RtcEngine.destroy();
        mARtcEngine = null;
    }
}
