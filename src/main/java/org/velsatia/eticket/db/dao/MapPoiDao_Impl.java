/*
 * Persists map points of interest in the poi table through Room and reads them back page by page.
 * Each of the three insert forms runs in one transaction: single and List use INSERT OR REPLACE,
 * varargs uses INSERT OR ABORT, and both adapters bind the same eight columns. Rows are grouped by
 * their start value. cleanAllPoiItem deletes one group and getPoiItemSize counts it.
 * getPoiItemByPage returns that group newest time first as a Flowable that re-queries on change,
 * and deleteAll empties the table.
 */
package org.velsatia.eticket.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.velsatia.eticket.data.MyPoiItem;

public final class MapPoiDao_Impl implements MapPoiDao {
  private final RoomDatabase __db;

  /**
   * REPLACE adapter used by the single and List inserts; a clashing row is overwritten.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyPoiItem;

  /**
   * ABORT adapter used only by the varargs insert; a clash throws and undoes that call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyPoiItem_1;

  /**
   * Shared DELETE filtered by start, reused between calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanAllPoiItem;

  /**
   * Shared unfiltered DELETE that removes every row regardless of start.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MapPoiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyPoiItem = new EntityInsertionAdapter<MyPoiItem>(__db) {
      @Override
      public String createQuery() {
        // Unlike the ads insert, every column here, poiId included, is bound as given with no
        // nullif.
        return "INSERT OR REPLACE INTO `poi`(`poiId`,`latitude`,`longitude`,`title`,`typeCode`,`snippet`,`time`,`start`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyPoiItem value) {
        // Indexes follow the column list, from 1 poiId to 8 start. Doubles and longs bind
        // directly, and null Strings are bound as SQL NULL because bindString does not take null.
        if (value.getPoiId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPoiId());
        }
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getTypeCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTypeCode());
        }
        if (value.getSnippet() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSnippet());
        }
        stmt.bindLong(7, value.getTime());
        stmt.bindLong(8, value.getStart());
      }
    };
    this.__insertionAdapterOfMyPoiItem_1 = new EntityInsertionAdapter<MyPoiItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `poi`(`poiId`,`latitude`,`longitude`,`title`,`typeCode`,`snippet`,`time`,`start`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyPoiItem value) {
        // Same bindings as the REPLACE adapter; only the conflict clause differs.
        if (value.getPoiId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPoiId());
        }
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getTypeCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTypeCode());
        }
        if (value.getSnippet() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSnippet());
        }
        stmt.bindLong(7, value.getTime());
        stmt.bindLong(8, value.getStart());
      }
    };
    this.__preparedStmtOfCleanAllPoiItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is written POI here and poi in the inserts. SQLite matches table names without
        // regard to case, so both name the same table.
        String _query = "DELETE FROM POI WHERE start=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM POI";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MyPoiItem parameter) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row. An exception skips setTransactionSuccessful, so
      // endTransaction rolls the insert back.
      long _result = __insertionAdapterOfMyPoiItem.insertAndReturnId(parameter);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MyPoiItem... parameters) {
    __db.beginTransaction();
    try {
      // One conflicting item throws and rolls back the whole batch, including items already
      // inserted in this call.
      __insertionAdapterOfMyPoiItem_1.insert(parameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<? extends MyPoiItem> parameters) {
    __db.beginTransaction();
    try {
      // Clashing items in the list overwrite existing rows instead of failing.
      __insertionAdapterOfMyPoiItem.insert(parameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int cleanAllPoiItem(final int start) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanAllPoiItem.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, start);
      // executeUpdateDelete gives the number of rows deleted for that start, for example 0 when
      // the group is already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanAllPoiItem.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // The statement is released in finally after endTransaction, so it goes back even if the
    // delete fails.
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
  public int getPoiItemSize(final int start) {
    // COUNT(*) always yields exactly one row, so the else branch is only a fallback to 0.
    final String _sql = "SELECT COUNT(*) FROM POI WHERE start=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<MyPoiItem>> getPoiItemByPage(final int page, final int pageSize,
      final int start) {
    // OFFSET is page * pageSize, so pages are zero-based. With pageSize 20, page 0 returns the 20
    // newest rows, and page 2 skips 40 rows and returns rows 41 to 60 by time descending.
    final String _sql = "SELECT * FROM POI WHERE start=? ORDER BY time DESC LIMIT ? OFFSET (? * ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // The four indexes follow the order of the ? marks in the SQL, so pageSize is bound twice:
    // once for LIMIT and once inside OFFSET.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 3;
    _statement.bindLong(_argIndex, page);
    _argIndex = 4;
    _statement.bindLong(_argIndex, pageSize);
    // The Flowable runs call when subscribed and again whenever Room reports a change to the
    // table, re-emitting the same page with the same page, pageSize and start. Reading another
    // page needs a new call.
    return RxRoom.createFlowable(__db, new String[]{"POI"}, new Callable<List<MyPoiItem>>() {
      @Override
      public List<MyPoiItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPoiId = CursorUtil.getColumnIndexOrThrow(_cursor, "poiId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTypeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "typeCode");
          final int _cursorIndexOfSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "snippet");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          // The list is presized to the page's row count, which is at most pageSize.
          final List<MyPoiItem> _result = new ArrayList<MyPoiItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MyPoiItem _item;
            final String _tmpPoiId;
            _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpTypeCode;
            _tmpTypeCode = _cursor.getString(_cursorIndexOfTypeCode);
            final String _tmpSnippet;
            _tmpSnippet = _cursor.getString(_cursorIndexOfSnippet);
            final long _tmpTime;
            // time is read as a long and start as an int, matching the bindLong used for both when
            // inserting.
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final int _tmpStart;
            _tmpStart = _cursor.getInt(_cursorIndexOfStart);
            _item = new MyPoiItem(_tmpPoiId,_tmpLatitude,_tmpLongitude,_tmpTitle,_tmpTypeCode,_tmpSnippet,_tmpTime,_tmpStart);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every re-run reuses the bound statement, so it is released only when the Callable is
        // garbage-collected.
        _statement.release();
      }
    });
  }
}
