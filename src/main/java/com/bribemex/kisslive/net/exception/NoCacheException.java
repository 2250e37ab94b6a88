/*
 * Checked I/O exception raised when a cache lookup finds nothing, so it can pass through any path
 * that declares IOException.
 */
package com.bribemex.kisslive.net.exception;

import java.io.IOException;

/**
 * 访问缓存时遇到的“找不到缓存Cache”异常。
 */
public class NoCacheException extends IOException {

    public NoCacheException(String message) {

        super(message);
    }
}
