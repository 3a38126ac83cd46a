/*
 * Stores and reads Ads rows in the ads table through Room, all on the one RoomDatabase passed to
 * the constructor. Each of the three insert entry points runs one statement inside its own
 * transaction. The single and List forms write through an INSERT OR REPLACE adapter, and the
 * varargs form uses an INSERT OR ABORT one; both adapters bind the same fifteen columns in the
 * same order. deleteByType removes every row with a given showPosition. Two readers select those
 * rows, either once as a List or as an RxJava Observable that re-queries when the ads table
 * changes.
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

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.velsatia.eticket.data.Ads;

public final class AdsDao_Impl implements AdsDao {
  /**
   * Database that every statement here runs against; each write opens and closes its own
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds an Ads into INSERT OR REPLACE, so a row clashing with an existing key or unique column
   * is replaced. Used by the single and List inserts.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAds;

  /**
   * Same binding but with INSERT OR ABORT, used only by the varargs insert. A clash there throws
   * and rolls back that whole call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAds_1;

  /**
   * Compiled DELETE reused across calls. Each acquire must be matched by a release so the next
   * caller can get the statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public AdsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAds = new EntityInsertionAdapter<Ads>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of an adsId of 0. If adsId is the table's integer
        // primary key, SQLite then picks the next rowid, so an Ads built with adsId 0 gets a fresh
        // key while any other value is written as given.
        return "INSERT OR REPLACE INTO `ads`(`adsId`,`id`,`cover`,`createdAt`,`viewCount`,`name`,`type`,`sequence`,`duration`,`displayCounts`,`showPosition`,`localPath`,`detailType`,`url`,`desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ads value) {
        // Indexes are 1-based and follow the column list in createQuery, from 1 adsId to 15 desc.
        // Int fields bind directly. Each String is checked first because bindString does not take
        // null, and a null goes in as SQL NULL.
        stmt.bindLong(1, value.getAdsId());
        stmt.bindLong(2, value.getId());
        if (value.getCover() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCover());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreatedAt());
        }
        stmt.bindLong(5, value.getViewCount());
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getSequence() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSequence());
        }
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getDisplayCounts());
        stmt.bindLong(11, value.getShowPosition());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        stmt.bindLong(13, value.getDetailType());
        if (value.getUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrl());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDesc());
        }
      }
    };
    this.__insertionAdapterOfAds_1 = new EntityInsertionAdapter<Ads>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ads`(`adsId`,`id`,`cover`,`createdAt`,`viewCount`,`name`,`type`,`sequence`,`duration`,`displayCounts`,`showPosition`,`localPath`,`detailType`,`url`,`desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ads value) {
        // Same bindings as the REPLACE adapter; only the conflict clause in the SQL differs.
        stmt.bindLong(1, value.getAdsId());
        stmt.bindLong(2, value.getId());
        if (value.getCover() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCover());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreatedAt());
        }
        stmt.bindLong(5, value.getViewCount());
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getSequence() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSequence());
        }
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getDisplayCounts());
        stmt.bindLong(11, value.getShowPosition());
        if (value.getLocalPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLocalPath());
        }
        stmt.bindLong(13, value.getDetailType());
        if (value.getUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrl());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDesc());
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Filters on the showPosition column only, not on the type column.
        String _query = "DELETE FROM ads WHERE showPosition=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Ads parameter) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back. On success it returns the rowid of the written row; under REPLACE a clashing old row
    // is deleted first, so the id belongs to the new row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAds.insertAndReturnId(parameter);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Ads... parameters) {
    __db.beginTransaction();
    try {
      // All items go in one transaction. If any item aborts on a conflict, the exception skips
      // setTransactionSuccessful and endTransaction undoes the rows already written in this call.
      __insertionAdapterOfAds_1.insert(parameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<? extends Ads> parameters) {
    __db.beginTransaction();
    try {
      // Uses the REPLACE adapter, unlike the varargs overload, so clashing items overwrite instead
      // of failing. An empty list writes nothing and still commits.
      __insertionAdapterOfAds.insert(parameters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final int showPosition) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, showPosition);
      // The count of removed rows is discarded, and zero matches is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByType.release(_stmt);
    }
  }

  @Override
  public Observable<List<Ads>> getAdsByTypeRx(final int showPosition) {
    // Same query as getAdsByType, but bound once here and reused by every re-run of the Callable
    // below.
    final String _sql = "SELECT * FROM ads WHERE showPosition=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showPosition);
    // RxRoom runs the Callable when subscribed and again each time Room reports a change to the
    // ads table, emitting a new List each time. A showPosition with no rows emits an empty list.
    return RxRoom.createObservable(__db, new String[]{"ads"}, new Callable<List<Ads>>() {
      @Override
      public List<Ads> call() throws Exception {
        // The cursor is closed in finally on every run, but the bound statement is kept for the
        // next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per run; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfAdsId = CursorUtil.getColumnIndexOrThrow(_cursor, "adsId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDisplayCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounts");
          final int _cursorIndexOfShowPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "showPosition");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
          final int _cursorIndexOfDetailType = CursorUtil.getColumnIndexOrThrow(_cursor, "detailType");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          // getCount presizes the list to the number of matching rows.
          final List<Ads> _result = new ArrayList<Ads>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Ads _item;
            final int _tmpAdsId;
            // Each column is read into a local and passed to the Ads constructor in the same
            // fifteen-field order used when binding.
            _tmpAdsId = _cursor.getInt(_cursorIndexOfAdsId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCover;
            _tmpCover = _cursor.getString(_cursorIndexOfCover);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final int _tmpViewCount;
            _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpSequence;
            _tmpSequence = _cursor.getString(_cursorIndexOfSequence);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final int _tmpDisplayCounts;
            _tmpDisplayCounts = _cursor.getInt(_cursorIndexOfDisplayCounts);
            final int _tmpShowPosition;
            _tmpShowPosition = _cursor.getInt(_cursorIndexOfShowPosition);
            final String _tmpLocalPath;
            _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
            final int _tmpDetailType;
            _tmpDetailType = _cursor.getInt(_cursorIndexOfDetailType);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _item = new Ads(_tmpAdsId,_tmpId,_tmpCover,_tmpCreatedAt,_tmpViewCount,_tmpName,_tmpType,_tmpSequence,_tmpDuration,_tmpDisplayCounts,_tmpShowPosition,_tmpLocalPath,_tmpDetailType,_tmpUrl,_tmpDesc);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement is needed for every re-run of call, so it is handed back only when
        // this Callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<Ads> getAdsByType(final int showPosition) {
    // Blocking read on the caller's thread that returns the matching rows as they are at that
    // moment.
    final String _sql = "SELECT * FROM ads WHERE showPosition=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, showPosition);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfAdsId = CursorUtil.getColumnIndexOrThrow(_cursor, "adsId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDisplayCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "displayCounts");
      final int _cursorIndexOfShowPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "showPosition");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDetailType = CursorUtil.getColumnIndexOrThrow(_cursor, "detailType");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      // Rows are mapped exactly as in getAdsByTypeRx, one Ads per cursor row in the order SQLite
      // returns them.
      final List<Ads> _result = new ArrayList<Ads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ads _item;
        final int _tmpAdsId;
        _tmpAdsId = _cursor.getInt(_cursorIndexOfAdsId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpSequence;
        _tmpSequence = _cursor.getString(_cursorIndexOfSequence);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpDisplayCounts;
        _tmpDisplayCounts = _cursor.getInt(_cursorIndexOfDisplayCounts);
        final int _tmpShowPosition;
        _tmpShowPosition = _cursor.getInt(_cursorIndexOfShowPosition);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final int _tmpDetailType;
        _tmpDetailType = _cursor.getInt(_cursorIndexOfDetailType);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item = new Ads(_tmpAdsId,_tmpId,_tmpCover,_tmpCreatedAt,_tmpViewCount,_tmpName,_tmpType,_tmpSequence,_tmpDuration,_tmpDisplayCounts,_tmpShowPosition,_tmpLocalPath,_tmpDetailType,_tmpUrl,_tmpDesc);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and then the statement released, both in finally, so they run even if
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
