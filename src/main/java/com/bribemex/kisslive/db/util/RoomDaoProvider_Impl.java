package com.bribemex.kisslive.db.util;

import androidx.room.f_2;
import androidx.room.k_2;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bribemex.kisslive.db.dao.RecentSongsDao;
import com.bribemex.kisslive.db.dao.RecentSongsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDaoProvider_Impl extends RoomDaoProvider {
    // Volatile so the unlocked null check in getRecentSongsDao sees a fully built instance.
    private volatile RecentSongsDao _recentSongsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.a_2 config) {
        final k_2 _openCallback = new k_2(config, new k_2.a_2(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns and the index must match onValidateSchema exactly, or opening an
                // existing file fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentSongsEntity` (`_id` INTEGER NOT NULL, `location` TEXT, `listId` TEXT, `name` TEXT, `singer` TEXT, `duration` TEXT, `size` TEXT, `album` TEXT, `albumImage` TEXT, `latest` TEXT, `playTimestamp` INTEGER, PRIMARY KEY(`_id`))");
                // Unique index, so two rows cannot share a location, though SQLite still allows
                // several null locations.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_RecentSongsEntity_location` ON `RecentSongsEntity` (`location`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash is the same string as the first hash passed to the constructor
                // below; change both together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee0f8d52158a7972ee61a2a9702a7ba2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `RecentSongsEntity`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                s2.c_2.a(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected k_2.b_2 onValidateSchema(
                    SupportSQLiteDatabase _db) {
                // Capacity 11 is the column count. Only _id is marked true and 1, matching its NOT
                // NULL and PRIMARY KEY in the CREATE statement.
                final HashMap<String, s2.f_2.a_2> _columnsRecentSongsEntity = new HashMap<String, s2.f_2.a_2>(11);
                _columnsRecentSongsEntity.put("_id", new s2.f_2.a_2("_id", "INTEGER", true, 1, null, 1));
                _columnsRecentSongsEntity.put("location", new s2.f_2.a_2("location", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("listId", new s2.f_2.a_2("listId", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("name", new s2.f_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("singer", new s2.f_2.a_2("singer", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("duration", new s2.f_2.a_2("duration", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("size", new s2.f_2.a_2("size", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("album", new s2.f_2.a_2("album", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("albumImage", new s2.f_2.a_2("albumImage", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("latest", new s2.f_2.a_2("latest", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("playTimestamp", new s2.f_2.a_2("playTimestamp", "INTEGER", false, 0, null, 1));
                final HashSet<s2.f_2.b_2> _foreignKeysRecentSongsEntity = new HashSet<s2.f_2.b_2>(0);
                final HashSet<s2.f_2.d_2> _indicesRecentSongsEntity = new HashSet<s2.f_2.d_2>(1);
                _indicesRecentSongsEntity.add(new s2.f_2.d_2("index_RecentSongsEntity_location", true, Arrays.asList("location")));
                final s2.f_2 _infoRecentSongsEntity = new s2.f_2("RecentSongsEntity", _columnsRecentSongsEntity, _foreignKeysRecentSongsEntity, _indicesRecentSongsEntity);
                // Reads the table's actual shape from the file. Any difference in columns or index
                // fails the open, and the message shows both shapes.
                final s2.f_2 _existingRecentSongsEntity = s2.f_2.a(_db, "RecentSongsEntity");
                if (!_infoRecentSongsEntity.equals(_existingRecentSongsEntity)) {
                    return new k_2.b_2(false, "RecentSongsEntity(com.bribemex.kisslive.db.entity.RecentSongsEntity).\n"
                            + " Expected:\n" + _infoRecentSongsEntity + "\n"
                            + " Found:\n" + _existingRecentSongsEntity);
                }
                return new k_2.b_2(true, null);
            }
        }, "ee0f8d52158a7972ee61a2a9702a7ba2", "b21ae8be812c46b5754828b3ea9aac07");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(config.b).c(config.c).b(_openCallback).a();
        final SupportSQLiteOpenHelper _helper = config.a.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected f_2 createInvalidationTracker(
            ) {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only RecentSongsEntity is tracked, because there are no views or shadow tables.
        return new f_2(this, _shadowTablesMap, _viewTables, "RecentSongsEntity");
    }

    @Override
    public void clearAllTables() {
        // This blocks, so it must run off the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RecentSongsEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run only after the transaction ends, because VACUUM fails
            // inside a transaction. The check below skips VACUUM while an outer transaction is
            // still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    RecentSongsDao getRecentSongsDao() {
        // Double-checked locking builds at most one DAO, even when several threads race.
        if (_recentSongsDao != null) {
            return _recentSongsDao;
        } else {
            synchronized(this) {
                if(_recentSongsDao == null) {
                    _recentSongsDao = new RecentSongsDao_Impl(this);
                }
                return _recentSongsDao;
            }
        }
    }
}
