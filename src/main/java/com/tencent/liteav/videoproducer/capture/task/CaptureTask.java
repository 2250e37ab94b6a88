/*
 * Runnable that stores a controller and an index and, when run, passes both to
 * CaptureController.doCapture; instances come only from create, since the constructor is private.
 */
package com.tencent.liteav.videoproducer.capture.task;

final class CaptureTask implements Runnable {

    private final CaptureController capturer;
    private final int index;

    private CaptureTask(CaptureController capturer, int index) {
        this.capturer = capturer;
        this.index = index;
    }

    @Override
    public final void run() {
        CaptureController.doCapture(capturer, index);
    }

    public static Runnable create(CaptureController capturer, int index) {
        return new CaptureTask(capturer, index);
    }
}
