// Stand-in for the Tencent TRTC SDK's definitions: scenes, roles, audio settings and the parameter and result holders.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VOICE_CHATROOM = 3;

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;
    public static final int TRTC_AUDIO_QUALITY_MUSIC = 3;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_QUALITY_UNKNOWN = 0;

    /**
     * Only these fields are kept. The SDK's class has more, such as privateMapKey.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role = TRTCRoleAnchor;
    }

    public static class TRTCSpeedTestParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int expectedUpBandwidth;
        public int expectedDownBandwidth;
    }

    public static class TRTCSpeedTestResult {
        public boolean success;
        public String errMsg;
        public int quality;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
        public int availableUpBandwidth;
        public int availableDownBandwidth;
    }

    public static class TRTCVolumeInfo {
        /** Empty for the local user. */
        public String userId;
        public int volume;
    }
}
