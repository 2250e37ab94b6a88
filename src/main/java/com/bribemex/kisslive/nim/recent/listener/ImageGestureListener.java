/*
 * Callbacks for single-tap, downward-fling and long-press gestures on an image list.
 */
package com.bribemex.kisslive.nim.recent.listener;

/**
 * 图片列表手势监听器
 */

public interface ImageGestureListener {
    void onImageGestureSingleTapConfirmed();

    void onImageGestureFlingDown();

    void onImageGestureLongPress();
}
