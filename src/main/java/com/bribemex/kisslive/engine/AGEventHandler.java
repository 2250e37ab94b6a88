/*
 * Listener contract that AgoraEngineEventHandler calls to fan out mixing-finished and
 * speaker-volume events.
 */
package com.bribemex.kisslive.engine;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * Agora 引擎事件的回调接口
 */
public interface AGEventHandler {
    void onAudioMixingFinished();

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
}
