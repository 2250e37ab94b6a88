package com.bribemex.kisslive.nim.recent;

/**
 * A voice clip that can be played: its local file and its length in milliseconds.
 */
public interface Playable {

    long getDuration();

    String getPath();
}
