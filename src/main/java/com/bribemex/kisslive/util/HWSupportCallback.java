package com.bribemex.kisslive.util;

/**
 * Told whether Huawei in-app payment can be used on this device.
 */
public interface HWSupportCallback {
    void supportResult(boolean isSupported);
}
