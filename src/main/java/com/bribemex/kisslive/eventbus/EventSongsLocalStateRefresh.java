/*
 * Carries two independent flags, allCbChecked and submitTvEnable; the only constructor requires
 * both, so there is no default state.
 */
package com.bribemex.kisslive.eventbus;

/**
 * Description:本地歌曲单发生改变
 */

public class EventSongsLocalStateRefresh {
    public boolean allCbChecked, submitTvEnable;

    public EventSongsLocalStateRefresh(boolean allCbChecked, boolean submitTvEnable) {
        this.allCbChecked = allCbChecked;
        this.submitTvEnable = submitTvEnable;
    }
}
