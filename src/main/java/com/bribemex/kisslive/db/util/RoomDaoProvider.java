package com.bribemex.kisslive.db.util;

import androidx.room.i_2;

import com.bribemex.kisslive.db.dao.RecentSongsDao;

public abstract class RoomDaoProvider extends i_2 {
    /**
     * Package-private, so callers outside this package reach the DAO through DaoProvider.
     */
    abstract RecentSongsDao getRecentSongsDao();
}
