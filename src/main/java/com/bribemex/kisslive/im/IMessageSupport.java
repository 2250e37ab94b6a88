package com.bribemex.kisslive.im;

import java.util.Map;

/**
 * What a list row reads from a message of either IM backend: who sent it, when, its id and the
 * extension data that travels with it.
 */
public interface IMessageSupport {

    Map<String, Object> getRemoteExtension();

    String getFromAccount();

    /**
     * Milliseconds.
     */
    long getTime();

    String getUuid();
}
