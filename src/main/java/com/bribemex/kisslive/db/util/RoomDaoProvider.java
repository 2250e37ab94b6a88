/*
 * Declares the Room database type that supplies the recent-songs DAO.
 */
package com.bribemex.kisslive.db.util;

import androidx.room.RoomDatabase;

import com.bribemex.kisslive.db.dao.RecentSongsDao;

public abstract class RoomDaoProvider extends RoomDatabase {
    abstract RecentSongsDao getRecentSongsDao();
}
