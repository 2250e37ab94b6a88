/*
 * Holds one RecentSongsEntity, assigned directly because the class declares no constructor.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.db.entity.RecentSongsEntity;

/**
 * Function: 播放本地伴奏
 */
public class EventPlayBGM {
    public RecentSongsEntity audioFile;

}
