package com.bribemex.kisslive.engine;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.util.Constants;
import com.tencent.rtc.aio.AIORTCEngine;
import com.tencent.rtc.aio.RTCEngineManager;
import com.tencent.trtc.TRTCCloudDef;

import io.agora.rtc2.internal.LastmileProbeConfig;

import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * Drives the room's voice engine (Agora or Tencent RTC, chosen per room): engine setup, joining
 * and leaving the channel, the microphone and remote audio, background music, sound effects,
 * noise reduction and the network probe. Engine callbacks go to the keyed handlers added here.
 */
public class RoomAgoraController {

    private static final String TAG = "LJYZZTWZRFMZ";
    /** App id of the Agora project; Tencent RTC uses the IM app id. */
    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";
    /** Effect id of the one-off sounds played through the engine (gift sounds). */
    private static final int SOUND_EFFECT_ID = 10086;
    private static final int DEFAULT_BGM_VOLUME = 50;

    public static final RoomAgoraController instance = new RoomAgoraController();

    public static RoomAgoraController getInstance() {
        return instance;
    }

    private final AgoraEngineEventHandler eventHandler = new AgoraEngineEventHandler();
    private AIORTCEngine engine;
    private boolean engineIsAgora;
    private boolean inChannel;
    private String bgmPath;
    private int bgmVolume = DEFAULT_BGM_VOLUME;

    private RoomAgoraController() {
    }

    private AIORTCEngine engine(boolean isAgoraRTC) {
        if (engine != null && engineIsAgora != isAgoraRTC && !inChannel) {
            engine = null;
            RTCEngineManager.destroy();
        }
        if (engine == null) {
            String appId = isAgoraRTC ? AGORA_APP_ID : String.valueOf(IMManager.INSTANCE.getTencentAppId());
            engine = RTCEngineManager.create(AppApplication.mContext, appId, eventHandler.mRtcEventHandler, !isAgoraRTC);
            engineIsAgora = isAgoraRTC;
        }
        return engine;
    }

    /**
     * Sets the engine up before a join: live-broadcast channel, the audio profile and scenario
     * from the server's config, the log file, speaker volume reports and the client role
     * (io.agora.rtc2.Constants.CLIENT_ROLE_*: 1 broadcaster, 2 audience).
     */
    public void configEngine(String from, boolean isAgoraRTC, int clientRole) {
        DebugLog.e(TAG, "configEngine --> from = " + from + ", isAgoraRTC = " + isAgoraRTC + ", clientRole = " + clientRole);
        AIORTCEngine e = engine(isAgoraRTC);
        e.setLogFile(Constants.getAgoraLogFilePath());
        e.setChannelProfile(io.agora.rtc2.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        e.setAudioProfile(CommonInfoProvider.agoraAudioTypeProfile);
        e.setAudioScenario(CommonInfoProvider.agoraAudioTypeScenario);
        e.enableAudio();
        e.enableAudioVolumeIndication(500, 3, true);
        e.setDefaultAudioRoutetoSpeakerphone(true);
        e.setClientRole(clientRole);
        e.enableLocalAudio(clientRole == io.agora.rtc2.Constants.CLIENT_ROLE_BROADCASTER);
    }

    public void joinChannel(String token, String channelId, int uid) {
        if (engine == null) {
            return;
        }
        DebugLog.e(TAG, "joinChannel --> channelId = " + channelId + ", uid = " + uid);
        engine.joinChannel(token, channelId, "", uid);
        inChannel = true;
    }

    /** Leaves the channel and releases the engine; the next room configures a fresh one. */
    public void leaveChannel() {
        if (engine == null) {
            return;
        }
        DebugLog.e(TAG, "leaveChannel -->");
        if (inChannel) {
            engine.leaveChannel();
            inChannel = false;
        }
        bgmPath = null;
        engine = null;
        RTCEngineManager.destroy();
    }

    /** Turns the microphone capture on for a speaker, off for a listener. */
    public void enableLocalAudio(boolean enabled) {
        if (engine != null) {
            engine.enableLocalAudio(enabled);
        }
    }

    public void muteRemoteAudio(boolean mute) {
        if (engine != null) {
            engine.muteAllRemoteAudioStreams(mute);
        }
    }

    /** Mutes (or unmutes) one remote user's voice; the other voices are left as they are. */
    public void muteRemoteAudioStream(int uid, boolean mute) {
        if (engine != null) {
            engine.muteRemoteAudioStream(uid, mute);
        }
    }

    /** AI noise reduction of the microphone. */
    public void setNoiseReduction(boolean enabled) {
        if (engine != null) {
            engine.setAINSMode(enabled, 0);
        }
    }

    public void addAgoraEventHandler(String key, AGEventHandler handler) {
        eventHandler.addEventHandler(key, handler);
    }

    public void removeAgoraEventHandler(String key) {
        eventHandler.removeEventHandler(key);
    }

    // ----- background music -----

    /** Mixes a song into the channel from the start, once. */
    public void setBGM(String path) {
        if (engine == null || path == null) {
            return;
        }
        bgmPath = path;
        engine.startAudioMixing(path, false, 1);
        engine.adjustAudioMixingVolume(bgmVolume);
    }

    public void stopBGM() {
        if (engine != null && bgmPath != null) {
            engine.stopAudioMixing();
        }
    }

    /** The song is over: nothing is mixed any more and the song is forgotten. */
    public void finishBGM() {
        stopBGM();
        bgmPath = null;
    }

    public void pauseAudioMixing() {
        if (engine != null && bgmPath != null) {
            engine.pauseAudioMixing();
        }
    }

    public void restartAudioMixing() {
        if (engine != null && bgmPath != null) {
            engine.resumeAudioMixing();
        }
    }

    public void setAudioMixingPosition(int position) {
        if (engine != null && bgmPath != null) {
            engine.setAudioMixingPosition(position);
        }
    }

    public int getAudioMixingCurrentPosition() {
        return engine != null && bgmPath != null ? engine.getAudioMixingCurrentPosition() : 0;
    }

    public int getMixDuration() {
        return engine != null && bgmPath != null ? engine.getAudioMixingDuration() : 0;
    }

    public void setBGMVolume(int volume) {
        bgmVolume = volume;
        if (engine != null) {
            engine.adjustAudioMixingVolume(volume);
        }
    }

    public int getBGMVolume() {
        return bgmVolume;
    }

    // ----- effects -----

    /** Plays a short effect file into the channel, heard by everyone. */
    public void playEffect(int soundId, String filePath) {
        if (engine != null && filePath != null) {
            engine.playEffect(soundId, filePath, 0, 1.0, 0.0, 100.0, true);
        }
    }

    /** Plays a one-off sound (a gift's sound) into the channel. */
    public void playSound(String filePath) {
        playEffect(SOUND_EFFECT_ID, filePath);
    }

    public void stopSound() {
        if (engine != null) {
            engine.stopEffect(SOUND_EFFECT_ID);
        }
    }

    // ----- network probe -----

    /** Probes the uplink and downlink before any call; results arrive as EventBus events. */
    public void startLastMileProbeTest() {
        LastmileProbeConfig config = new LastmileProbeConfig();
        config.probeUplink = true;
        config.probeDownlink = true;
        config.expectedUplinkBitrate = 100000;
        config.expectedDownlinkBitrate = 100000;
        engine(true).startLastmileProbeTest(config, new TRTCCloudDef.TRTCSpeedTestParams());
    }

    public void stopLastMileProbeTest() {
        if (engine != null) {
            engine.stopLastmileProbeTest();
        }
    }
}
