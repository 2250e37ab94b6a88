// Stand-in for the Tencent TRTC SDK's video capture controller: no camera here, so a capture does nothing.
package com.tencent.liteav.videoproducer.capture.task;

public class CaptureController {
    public static void doCapture(CaptureController controller, int index) {
    }
}
