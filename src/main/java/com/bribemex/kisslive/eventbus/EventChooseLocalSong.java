/*
 * Holds a public AllSongsEntity that stays null until assigned, as no constructor sets it.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.db.entity.AllSongsEntity;

public class EventChooseLocalSong {
    public AllSongsEntity entity;
}
