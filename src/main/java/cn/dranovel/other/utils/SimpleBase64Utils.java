package cn.dranovel.other.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class SimpleBase64Utils {

    private SimpleBase64Utils() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * Base64 of the UTF-8 bytes of text, on one line.
     */
    public static String encodeToString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
