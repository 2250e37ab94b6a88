/*
 * Carries a single mutable hasData flag, set by its only constructor.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：本地歌曲页面空
 */
public class EventLocalSongsEmpty {
    public EventLocalSongsEmpty(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean hasData ;
}
