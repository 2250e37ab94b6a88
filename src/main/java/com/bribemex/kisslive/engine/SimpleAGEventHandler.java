/*
 * No-op AGEventHandler, ignoring volume indications and the end of audio mixing, so a caller can
 * override just the callbacks it needs.
 */
package com.bribemex.kisslive.engine;

import io.agora.rtc2.IRtcEngineEventHandler;

public class SimpleAGEventHandler implements AGEventHandler {
    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }

    @Override
    public void onAudioMixingFinished() {

    }
}
