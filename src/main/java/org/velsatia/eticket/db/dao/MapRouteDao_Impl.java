/*
 * Stores trip records in the `line` table of a Room database and reads them back as pages. Each
 * record holds a time, start and end names and coordinates, and a city code. Inserts go through
 * one of two prebuilt adapters: one replaces a row whose key already exists, the other aborts on
 * such a conflict. A single compiled delete statement is shared by two clear methods. Each write
 * runs in its own transaction, so it applies completely or not at all. Reads either count rows
 * once on the caller's thread or return a Flowable that re-runs the paged query whenever the table
 * changes, mapping every cursor row back into a MapRoute.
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

import org.velsatia.eticket.data.MapRoute;

public final class MapRouteDao_Impl implements MapRouteDao {
  private final RoomDatabase __db;

  /**
   * Upsert adapter used by the single and List inserts: a row whose key already exists is replaced
   * rather than rejected.
   */
  private final EntityInsertionAdapter<MapRoute> __insertionAdapterOfMapRoute;

  /**
   * Used only by the varargs insert; a key conflict makes the statement fail with an exception
   * instead of overwriting.
   */
  private final EntityInsertionAdapter<MapRoute> __insertAbortAdapterOfMapRoute;

  /**
   * Compiled delete shared by cleanAllRoute and deleteAll; acquire hands out a reusable statement
   * and release returns it.
   */
  private final SharedSQLiteStatement __cleanAllRouteStatement;

  public MapRouteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMapRoute = new EntityInsertionAdapter<MapRoute>(__db) {
      @Override
      public String createQuery() {
        // The id placeholder is wrapped in nullif, so an id of 0 is written as NULL and SQLite
        // assigns a fresh row id when id is an integer primary key; any other id is kept and, with
        // OR REPLACE, overwrites the row that already has it.
        return "INSERT OR REPLACE INTO `line`(`time`,`startTitle`,`startLat`,`startLon`,`endTitle`,`endLat`,`endLon`,`cityCode`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapRoute value) {
        // Placeholders are filled in column-list order, 1 to 9; text fields are checked for null
        // and sent through bindNull, because bindString does not accept null, while numeric fields
        // are always bound as values.
        stmt.bindLong(1, value.getTime());
        if (value.getStartTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStartTitle());
        }
        stmt.bindDouble(3, value.getStartLat());
        stmt.bindDouble(4, value.getStartLon());
        if (value.getEndTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEndTitle());
        }
        stmt.bindDouble(6, value.getEndLat());
        stmt.bindDouble(7, value.getEndLon());
        if (value.getCityCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCityCode());
        }
        stmt.bindLong(9, value.getId());
      }
    };
    this.__insertAbortAdapterOfMapRoute = new EntityInsertionAdapter<MapRoute>(__db) {
      @Override
      public String createQuery() {
        // Same columns and binding as the upsert adapter above; only the conflict clause differs,
        // so a duplicate id aborts the insert.
        return "INSERT OR ABORT INTO `line`(`time`,`startTitle`,`startLat`,`startLon`,`endTitle`,`endLat`,`endLon`,`cityCode`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapRoute value) {
        stmt.bindLong(1, value.getTime());
        if (value.getStartTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStartTitle());
        }
        stmt.bindDouble(3, value.getStartLat());
        stmt.bindDouble(4, value.getStartLon());
        if (value.getEndTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEndTitle());
        }
        stmt.bindDouble(6, value.getEndLat());
        stmt.bindDouble(7, value.getEndLon());
        if (value.getCityCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCityCode());
        }
        stmt.bindLong(9, value.getId());
      }
    };
    this.__cleanAllRouteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LINE";
        return _query;
      }
    };
  }

  @Override
  public long insert(MapRoute mapRoute) {
    // The row id is returned only after the transaction is marked successful; if the insert
    // throws, endTransaction rolls it back and the exception propagates.
    __db.beginTransaction();
    try {
      // Gives the SQLite row id of the written row, e.g. the newly assigned id when the route
      // carried id 0.
      long _result = __insertionAdapterOfMapRoute.insertAndReturnId(mapRoute);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(MapRoute... routes) {
    __db.beginTransaction();
    try {
      // Unlike the List overload, this uses the abort adapter: if any route's id already exists,
      // the exception skips setTransactionSuccessful and endTransaction rolls back every route of
      // the call, including those written before it.
      __insertAbortAdapterOfMapRoute.insert(routes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<? extends MapRoute> routes) {
    __db.beginTransaction();
    try {
      // List elements are upserted one by one within one transaction, so the batch either commits
      // whole or not at all.
      __insertionAdapterOfMapRoute.insert(routes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int cleanAllRoute() {
    // Acquired before the transaction begins and released only after it ends, in finally, so the
    // shared statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __cleanAllRouteStatement.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed; an empty table yields 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __cleanAllRouteStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Runs the same delete as cleanAllRoute but discards the row count.
    final SupportSQLiteStatement _stmt = __cleanAllRouteStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __cleanAllRouteStatement.release(_stmt);
    }
  }

  @Override
  public int getRouteSize() {
    // Unquoted table names are case-insensitive in SQLite, so LINE addresses the same `line` table
    // the inserts write to.
    final String _sql = "SELECT COUNT(*) FROM LINE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields a single row; the 0 fallback only covers a cursor that has no rows.
      if (_cursor.moveToFirst()) {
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
  public Flowable<List<MapRoute>> getRouteByPage(int pageNo, int pageSize) {
    // pageNo counts from 0: with pageNo 2 and pageSize 10 this becomes LIMIT 10 OFFSET 20, the
    // 21st to 30th routes by descending time.
    final String _sql = "SELECT * FROM LINE ORDER BY time DESC LIMIT ? OFFSET (? * ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // limit = pageSize, offset = pageNo * pageSize
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageNo);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageSize);
    // The Flowable runs call again whenever Room reports a change to LINE, emitting a fresh page
    // each time; the same bound statement is reused for every run.
    return RxRoom.createFlowable(__db, new String[]{"LINE"}, new Callable<List<MapRoute>>() {
      @Override
      public List<MapRoute> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are resolved by name, so the column order SELECT * yields does not matter; a
          // missing column throws instead of reading the wrong field.
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfStartTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "startTitle");
          final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "startLat");
          final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "startLon");
          final int _cursorIndexOfEndTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "endTitle");
          final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "endLat");
          final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "endLon");
          final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Capacity is set from the row count, so the list does not need to grow while filling.
          final List<MapRoute> _result = new ArrayList<MapRoute>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MapRoute _item;
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpStartTitle;
            _tmpStartTitle = _cursor.getString(_cursorIndexOfStartTitle);
            final double _tmpStartLat;
            _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
            final double _tmpStartLon;
            _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
            final String _tmpEndTitle;
            _tmpEndTitle = _cursor.getString(_cursorIndexOfEndTitle);
            final double _tmpEndLat;
            _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
            final double _tmpEndLon;
            _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
            final String _tmpCityCode;
            _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            // Values are passed by position, so this order must match MapRoute's constructor
            // parameters.
            _item = new MapRoute(_tmpTime,_tmpStartTitle,_tmpStartLat,_tmpStartLon,_tmpEndTitle,_tmpEndLat,_tmpEndLon,_tmpCityCode,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this Callable is garbage collected, since every
        // re-emission still needs it bound.
        _statement.release();
      }
    });
  }
}
