/*
 * Implements RecentSongsDao with Room for the RecentSongsEntity table. The constructor builds one
 * insert adapter and three reusable statements. Each write method acquires its statement, binds
 * the arguments, runs it inside a transaction, and releases the statement in finally. The two
 * reads acquire a pooled query, walk the cursor and map each row with the private cursor
 * converter. Every method first asserts that it is not called inside a suspending transaction.
 */
package com.bribemex.kisslive.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bribemex.kisslive.db.entity.RecentSongsEntity;

import java.util.ArrayList;
import java.util.List;

public final class RecentSongsDao_Impl implements RecentSongsDao {
  /**
   * Database that runs every statement, query and transaction below.
   */
  private final RoomDatabase __db;

  /**
   * Writes all eleven entity fields with INSERT OR REPLACE. A row that clashes with a stored row
   * on a unique constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<RecentSongsEntity> __insertionAdapterOfRecentSongsEntity;

  /**
   * Shared statements are reused between calls, so each acquire must be paired with a release, as
   * done in the finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlayTimeByLocation;

  public RecentSongsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentSongsEntity = new EntityInsertionAdapter<RecentSongsEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 11 used in bind below.
        return "INSERT OR REPLACE INTO `RecentSongsEntity` (`_id`,`location`,`listId`,`name`,`singer`,`duration`,`size`,`album`,`albumImage`,`latest`,`playTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentSongsEntity value) {
        // Each field is checked for null because bindString and bindLong need a value; unboxing a
        // null Long would throw. _id and playTimestamp are bound as integers and the other nine
        // fields as text.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.get_id());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocation());
        }
        if (value.getListId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getListId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getSinger() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSinger());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDuration());
        }
        if (value.getSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSize());
        }
        if (value.getAlbum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlbum());
        }
        if (value.getAlbumImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAlbumImage());
        }
        if (value.getLatest() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLatest());
        }
        if (value.getPlayTimestamp() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getPlayTimestamp());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentSongsEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches rows by exact location text; this is the only column used to select rows for
        // delete and update.
        final String _query = "DELETE FROM RecentSongsEntity WHERE location == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlayTimeByLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets latest and playTimestamp together on every row whose location equals the third
        // argument.
        final String _query = "UPDATE RecentSongsEntity SET latest = ?, playTimestamp = ? WHERE location == ?";
        return _query;
      }
    };
  }

  /**
   * Looks up each column by name; getColumnIndex gives -1 when the column is absent, and that
   * field then keeps its default null. With SELECT * every column is present. Only the two Long
   * columns check isNull, so a stored NULL stays null and is not read through getLong.
   */
  private RecentSongsEntity __entityCursorConverter_comBribemexKissliveDbEntityRecentSongsEntity(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("_id");
    final int _cursorIndexOfLocation = cursor.getColumnIndex("location");
    final int _cursorIndexOfListId = cursor.getColumnIndex("listId");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfSinger = cursor.getColumnIndex("singer");
    final int _cursorIndexOfDuration = cursor.getColumnIndex("duration");
    final int _cursorIndexOfSize = cursor.getColumnIndex("size");
    final int _cursorIndexOfAlbum = cursor.getColumnIndex("album");
    final int _cursorIndexOfAlbumImage = cursor.getColumnIndex("albumImage");
    final int _cursorIndexOfLatest = cursor.getColumnIndex("latest");
    final int _cursorIndexOfPlayTimestamp = cursor.getColumnIndex("playTimestamp");
    final com.bribemex.kisslive.db.entity.RecentSongsEntity _item = new com.bribemex.kisslive.db.entity.RecentSongsEntity();
    final Long _tmpId;
    if (_cursorIndexOfId != -1) {
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getLong(_cursorIndexOfId);
      }
      _item.set_id(_tmpId);
    }
    final String _tmpLocation;
    if (_cursorIndexOfLocation != -1) {
      _tmpLocation = cursor.getString(_cursorIndexOfLocation);
      _item.setLocation(_tmpLocation);
    }
    final String _tmpListId;
    if (_cursorIndexOfListId != -1) {
      _tmpListId = cursor.getString(_cursorIndexOfListId);
      _item.setListId(_tmpListId);
    }
    final String _tmpName;
    if (_cursorIndexOfName != -1) {
      _tmpName = cursor.getString(_cursorIndexOfName);
      _item.setName(_tmpName);
    }
    final String _tmpSinger;
    if (_cursorIndexOfSinger != -1) {
      _tmpSinger = cursor.getString(_cursorIndexOfSinger);
      _item.setSinger(_tmpSinger);
    }
    final String _tmpDuration;
    if (_cursorIndexOfDuration != -1) {
      _tmpDuration = cursor.getString(_cursorIndexOfDuration);
      _item.setDuration(_tmpDuration);
    }
    final String _tmpSize;
    if (_cursorIndexOfSize != -1) {
      _tmpSize = cursor.getString(_cursorIndexOfSize);
      _item.setSize(_tmpSize);
    }
    final String _tmpAlbum;
    if (_cursorIndexOfAlbum != -1) {
      _tmpAlbum = cursor.getString(_cursorIndexOfAlbum);
      _item.setAlbum(_tmpAlbum);
    }
    final String _tmpAlbumImage;
    if (_cursorIndexOfAlbumImage != -1) {
      _tmpAlbumImage = cursor.getString(_cursorIndexOfAlbumImage);
      _item.setAlbumImage(_tmpAlbumImage);
    }
    final String _tmpLatest;
    if (_cursorIndexOfLatest != -1) {
      _tmpLatest = cursor.getString(_cursorIndexOfLatest);
      _item.setLatest(_tmpLatest);
    }
    final Long _tmpPlayTimestamp;
    if (_cursorIndexOfPlayTimestamp != -1) {
      if (cursor.isNull(_cursorIndexOfPlayTimestamp)) {
        _tmpPlayTimestamp = null;
      } else {
        _tmpPlayTimestamp = cursor.getLong(_cursorIndexOfPlayTimestamp);
      }
      _item.setPlayTimestamp(_tmpPlayTimestamp);
    }
    return _item;
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released after it ends. If
    // executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // delete back.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByPath(final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
    int _argIndex = 1;
    // SQL equality with NULL is never true, so deleteByPath(null) removes no rows. The same holds
    // for a null path in updatePlayTimeByLocation.
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPath.release(_stmt);
    }
  }

  @Override
  public List<RecentSongsEntity> getAllEntity() {
    final String _sql = "SELECT * FROM RecentSongsEntity";
    // Pooled query with zero arguments; release in finally returns it to the pool even if reading
    // fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor first, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count, so an empty table returns an empty list and never
      // null.
      final List<com.bribemex.kisslive.db.entity.RecentSongsEntity> _result = new ArrayList<com.bribemex.kisslive.db.entity.RecentSongsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.bribemex.kisslive.db.entity.RecentSongsEntity _item;
        _item = __entityCursorConverter_comBribemexKissliveDbEntityRecentSongsEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecentSongsEntity> getAllEntityLimit(int limit, int offset) {
    // Example: limit 20 and offset 40 skips 40 rows and returns at most the next 20. With no ORDER
    // BY, SQL does not fix which rows those are. In SQLite a negative limit means no limit.
    final String _sql = "SELECT * FROM RecentSongsEntity LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<com.bribemex.kisslive.db.entity.RecentSongsEntity> _result = new ArrayList<com.bribemex.kisslive.db.entity.RecentSongsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.bribemex.kisslive.db.entity.RecentSongsEntity _item;
        _item = __entityCursorConverter_comBribemexKissliveDbEntityRecentSongsEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] insert(final List<RecentSongsEntity> lists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in list order; an empty list gives an empty array. If any
      // insert throws, the transaction is not marked successful, so none of the batch is kept.
      final long[] _result = __insertionAdapterOfRecentSongsEntity.insertAndReturnIdsArray(lists);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePlayTimeByLocation(final String latest, final long timestamp,
      final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayTimeByLocation.acquire();
    int _argIndex = 1;
    // The timestamp is a primitive and is always bound. The strings bind NULL when null. A
    // location that matches no row updates nothing and raises no error.
    if (latest == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, latest);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePlayTimeByLocation.release(_stmt);
    }
  }
}
