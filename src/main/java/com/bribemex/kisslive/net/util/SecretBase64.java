package com.bribemex.kisslive.net.util;

import android.util.Base64;

public class SecretBase64 {

    /**
     * Standard Base64 alphabet with padding, on one line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
