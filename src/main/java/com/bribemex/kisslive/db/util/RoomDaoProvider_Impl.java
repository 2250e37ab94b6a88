/*
 * Implements the recent-songs Room database. The open helper creates one table with a unique index
 * on location and stores an identity hash in room_master_table. On open it checks the on-disk
 * table against the expected columns and index. It forwards create, open and destructive-migration
 * events to the registered callbacks. The invalidation tracker watches that one table,
 * clearAllTables empties it, and the DAO is built lazily, once per database instance.
 */
package com.bribemex.kisslive.db.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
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
    // Volatile, so the unsynchronized null check in getRecentSongsDao sees a DAO that is fully
    // published by the write inside the synchronized block.
    private volatile RecentSongsDao _recentSongsDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate is given schema version 1, and the two hash strings after it are what
        // RoomOpenHelper compares with the hash stored in room_master_table when the file is
        // opened.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only _id is NOT NULL and it is the primary key, so a row may omit every other
                // field.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentSongsEntity` (`_id` INTEGER NOT NULL, `location` TEXT, `listId` TEXT, `name` TEXT, `singer` TEXT, `duration` TEXT, `size` TEXT, `album` TEXT, `albumImage` TEXT, `latest` TEXT, `playTimestamp` INTEGER, PRIMARY KEY(`_id`))");
                // A second row with a location that is already stored breaks this constraint,
                // while rows with a NULL location do not collide, because SQLite treats NULLs as
                // distinct in a unique index.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_RecentSongsEntity_location` ON `RecentSongsEntity` (`location`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single hash row even if the table creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee0f8d52158a7972ee61a2a9702a7ba2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the data table, then tells each callback that a destructive migration
                // happened.
                _db.execSQL("DROP TABLE IF EXISTS `RecentSongsEntity`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open database before the invalidation tracker is set up, so the
                // tracker and the callbacks work against this handle.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration step.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                // The map of expected columns mirrors the CREATE TABLE statement: _id is marked
                // not-null with primary-key position 1, and every other column has position 0.
                final HashMap<String, TableInfo.Column> _columnsRecentSongsEntity = new HashMap<String, TableInfo.Column>(11);
                _columnsRecentSongsEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsRecentSongsEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("listId", new TableInfo.Column("listId", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("singer", new TableInfo.Column("singer", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("albumImage", new TableInfo.Column("albumImage", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("latest", new TableInfo.Column("latest", "TEXT", false, 0, null, 1));
                _columnsRecentSongsEntity.put("playTimestamp", new TableInfo.Column("playTimestamp", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSongsEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecentSongsEntity = new HashSet<TableInfo.Index>(1);
                _indicesRecentSongsEntity.add(new TableInfo.Index("index_RecentSongsEntity_location", true, Arrays.asList("location")));
                final TableInfo _infoRecentSongsEntity = new TableInfo("RecentSongsEntity", _columnsRecentSongsEntity, _foreignKeysRecentSongsEntity, _indicesRecentSongsEntity);
                // Reads the real table from the file and compares columns, foreign keys (none
                // expected) and indices; any difference returns failure with both layouts in the
                // message.
                final TableInfo _existingRecentSongsEntity = TableInfo.read(_db, "RecentSongsEntity");
                if (!_infoRecentSongsEntity.equals(_existingRecentSongsEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "RecentSongsEntity(com.bribemex.kisslive.db.entity.RecentSongsEntity).\n"
                            + " Expected:\n" + _infoRecentSongsEntity + "\n"
                            + " Found:\n" + _existingRecentSongsEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ee0f8d52158a7972ee61a2a9702a7ba2", "b21ae8be812c46b5754828b3ea9aac07");
        // The database name and open factory come from the builder configuration, and this helper
        // is attached as the callback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker(
            ) {
        // Empty maps mean there are no shadow tables and no views, so RecentSongsEntity is the
        // only tracked table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecentSongsEntity");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // The DELETE runs inside a Room transaction so it either commits fully or rolls back.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `RecentSongsEntity`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction is in finally so the transaction closes even if the DELETE throws.
            super.endTransaction();
            // A full WAL checkpoint writes the deletion into the main file before it is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    RecentSongsDao getRecentSongsDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each building one.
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
