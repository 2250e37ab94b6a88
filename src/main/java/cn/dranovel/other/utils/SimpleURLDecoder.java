package cn.dranovel.other.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class SimpleURLDecoder {

    private SimpleURLDecoder() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /**
     * URL-decodes text; a '%' that starts no valid escape throws IllegalArgumentException.
     */
    public static String decode(String text, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, charset);
    }
}
