/*
 * Keeps one process-wide AIORTCEngine, chosen between the TRTC and Agora wrappers by the flag
 * given to the first create. It routes renderer-view creation and teardown to that backend's
 * static helpers. All three methods are synchronized on the class, so creation and destruction do
 * not interleave.
 */
package com.tencent.rtc.aio;

import android.content.Context;
import android.view.SurfaceView;

import com.tencent.rtc.aio.wrapper.AgoraEngineWrapper;
import com.tencent.rtc.aio.wrapper.TRTCCloudWrapper;

import io.agora.rtc2.IRtcEngineEventHandler;

public class RTCEngineManager {
    private static AIORTCEngine sInstance = null;

    private RTCEngineManager() {

    }

    /**
     * Defaults to true, so createRendererView and destroy use the TRTC wrapper before any create
     * call.
     */
    private static boolean useTRTC = true;

    /**
     * useTRTC is written only when an engine is built. createRendererView and destroy therefore
     * follow the backend of the live instance, which stays whichever backend the first call built.
     */
    public static synchronized AIORTCEngine create(Context context, final String threeMediaAppId, final IRtcEngineEventHandler eventHandler, boolean isTencentRTC) {
        if (sInstance == null) {
            useTRTC = isTencentRTC;
            if (isTencentRTC) {
                sInstance = TRTCCloudWrapper.create(context, threeMediaAppId, eventHandler);
            } else {
                sInstance = AgoraEngineWrapper.create(context, threeMediaAppId, eventHandler);
            }
        }
        return sInstance;
    }

    public static synchronized SurfaceView createRendererView(Context context) {
        if (useTRTC) {
            return TRTCCloudWrapper.createRendererView(context);
        } else {
            return AgoraEngineWrapper.createRendererView(context);
        }
    }

    public static synchronized void destroy() {
        if (useTRTC){
            TRTCCloudWrapper.destroy();
        }else{
            AgoraEngineWrapper.destroy();
        }
        // Clearing the field lets the next create rebuild the engine and reset useTRTC.
        sInstance = null;
    }
}
