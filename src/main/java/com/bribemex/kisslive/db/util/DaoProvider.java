/*
 * Builds the Room database on the application context with main-thread queries allowed, and
 * exposes its recent-songs DAO through a static getter.
 */
package com.bribemex.kisslive.db.util;

import android.content.Context;

import androidx.room.Room;

import com.bribemex.kisslive.db.dao.RecentSongsDao;

public class DaoProvider {
    private final Context mContext;
    private static RoomDaoProvider mAppDatabase;

    public DaoProvider(Context context) {
        mContext = context;
        init();
    }
    private void init() {
        // Each construction replaces the static database, and getRecentSongsDao throws a
        // NullPointerException until a constructor has run.
        mAppDatabase = Room.databaseBuilder(mContext.getApplicationContext(), RoomDaoProvider.class, "kiss_live_db.db").allowMainThreadQueries().build();
    }
    public static RecentSongsDao getRecentSongsDao(){
        return mAppDatabase.getRecentSongsDao();
    }
}
