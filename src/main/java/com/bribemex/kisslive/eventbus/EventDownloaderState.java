/*
 * Carries a single isPause boolean taken from the constructor.
 */
package com.bribemex.kisslive.eventbus;

public class EventDownloaderState {
    public boolean isPause;
    public EventDownloaderState(boolean isPause){
        this.isPause = isPause;
    }
}
