// Stand-in for the Agora RTC SDK's video frame observer: no camera here, so no frame reaches it.
package io.agora.rtc2.video;

public interface IVideoFrameObserver {
}
