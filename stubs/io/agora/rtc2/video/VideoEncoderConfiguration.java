// Stand-in for the Agora RTC SDK's video encoder settings.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {
    public int orientationMode;
}
