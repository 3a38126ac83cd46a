/*
 * Stores and reads the app's user record in one SQLite table through Room. Each UserInfo row holds
 * twenty-one columns, ten of which (columns 9 to 18) carry a nested User. Writes go through two
 * insertion adapters that bind the same columns in the same order and differ only in their
 * conflict rule. Every write begins a transaction on the shared RoomDatabase and ends it in a
 * finally block, so a throw leaves no partial change. getUser returns a Flowable that runs its
 * SELECT again whenever Room reports a change to the USER_INFO table, including changes made by
 * this class's inserts and deleteAll.
 */
package org.velsatia.eticket.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.velsatia.eticket.data.User;
import org.velsatia.eticket.data.UserInfo;

/**
 * Implements the UserDao queries against the database passed to the constructor. The constructor
 * builds all four fields once, and every call reuses them.
 */
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter: a row that conflicts on a unique constraint replaces the existing
   * row instead of failing. The single-row insert, the list insert and insertUser use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserInfo;

  /**
   * Binds the same columns as the adapter above, but with INSERT OR ABORT, so a conflicting row
   * fails with an exception. Only the varargs insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserInfo_1;

  /**
   * Shared DELETE statement. acquire and release let repeated deleteAll calls reuse one compiled
   * statement rather than compiling a new one each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indices 1 to 21 below. Adding or moving a column means
        // changing this list, the placeholder count and every bind call together.
        return "INSERT OR REPLACE INTO `user_info`(`id`,`app_token`,`isCheck`,`aliPayUserId`,`aliPayToken`,`phone`,`appKey`,`password`,`userId`,`nickName`,`mobile`,`certNo`,`certType`,`avator`,`certName`,`mileage`,`score`,`certDetail`,`qrCodeLimit`,`qr_code_expire_date`,`isNewUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getApp_token() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApp_token());
        }
        final int _tmp;
        // Booleans are stored as INTEGER 1 or 0. getUser reads any non-zero value back as true.
        _tmp = value.isCheck() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getAliPayUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAliPayUserId());
        }
        if (value.getAliPayToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAliPayToken());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getAppKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppKey());
        }
        final int _tmp_1;
        // getPassword yields a boolean, so this column holds 1 or 0 in the same way as isCheck.
        _tmp_1 = value.getPassword() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The nested User fills columns 9 to 18. Each of its string columns is bound NULL when
        // that value is null.
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          if (_tmpUser.getUserId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpUser.getUserId());
          }
          if (_tmpUser.getNickName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpUser.getNickName());
          }
          if (_tmpUser.getMobile() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpUser.getMobile());
          }
          if (_tmpUser.getCertNo() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpUser.getCertNo());
          }
          if (_tmpUser.getCertType() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpUser.getCertType());
          }
          if (_tmpUser.getAvator() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpUser.getAvator());
          }
          if (_tmpUser.getCertName() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpUser.getCertName());
          }
          // Mileage and score are bound as numbers whenever a User exists. A User whose mileage is
          // 0 therefore writes 0, not NULL, and still reads back as a User.
          stmt.bindLong(16, _tmpUser.getMileage());
          stmt.bindLong(17, _tmpUser.getScore());
          if (_tmpUser.getCertDetail() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUser.getCertDetail());
          }
        } else {
          // With no User, all ten nested columns, the numeric ones included, are written NULL.
          // getUser relies on this all-NULL pattern to rebuild the user as null.
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Columns 19 to 21 are always bound as numbers, whether or not a User is present.
        stmt.bindLong(19, value.getQrCodeLimit());
        stmt.bindLong(20, value.getQr_code_expire_date());
        stmt.bindLong(21, value.isNewUser() ? 1 : 0);
      }
    };
    // The binding below must stay identical to the first adapter's, index for index, because both
    // adapters target the same column list.
    this.__insertionAdapterOfUserInfo_1 = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `user_info`(`id`,`app_token`,`isCheck`,`aliPayUserId`,`aliPayToken`,`phone`,`appKey`,`password`,`userId`,`nickName`,`mobile`,`certNo`,`certType`,`avator`,`certName`,`mileage`,`score`,`certDetail`,`qrCodeLimit`,`qr_code_expire_date`,`isNewUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getApp_token() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApp_token());
        }
        final int _tmp;
        _tmp = value.isCheck() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getAliPayUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAliPayUserId());
        }
        if (value.getAliPayToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAliPayToken());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhone());
        }
        if (value.getAppKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppKey());
        }
        final int _tmp_1;
        _tmp_1 = value.getPassword() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final User _tmpUser = value.getUser();
        if (_tmpUser != null) {
          if (_tmpUser.getUserId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpUser.getUserId());
          }
          if (_tmpUser.getNickName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpUser.getNickName());
          }
          if (_tmpUser.getMobile() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpUser.getMobile());
          }
          if (_tmpUser.getCertNo() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpUser.getCertNo());
          }
          if (_tmpUser.getCertType() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpUser.getCertType());
          }
          if (_tmpUser.getAvator() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpUser.getAvator());
          }
          if (_tmpUser.getCertName() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpUser.getCertName());
          }
          stmt.bindLong(16, _tmpUser.getMileage());
          stmt.bindLong(17, _tmpUser.getScore());
          if (_tmpUser.getCertDetail() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpUser.getCertDetail());
          }
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        stmt.bindLong(19, value.getQrCodeLimit());
        stmt.bindLong(20, value.getQr_code_expire_date());
        stmt.bindLong(21, value.isNewUser() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement. SQLite table names are case-insensitive, so
        // USER_INFO matches the user_info table that the adapters write.
        final String _query = "DELETE FROM USER_INFO";
        return _query;
      }
    };
  }

  @Override
  public long insert(final UserInfo user) {
    // insertAndReturnId returns the rowid that SQLite reports for the inserted or replacing row,
    // and the transaction makes the write atomic.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserInfo.insertAndReturnId(user);
      // setTransactionSuccessful must follow the write and come before endTransaction. If the
      // insert throws, this call is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final UserInfo... users) {
    __db.beginTransaction();
    try {
      // Unlike the other inserts, a conflict here aborts. The exception skips
      // setTransactionSuccessful, so rows from the same array that were inserted earlier are
      // rolled back too. An empty array commits an empty transaction.
      __insertionAdapterOfUserInfo_1.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<? extends UserInfo> daos) {
    __db.beginTransaction();
    try {
      // On a conflict, a later item in the list replaces the row instead of failing, so duplicates
      // in the list leave only the last one stored. An empty list commits an empty transaction.
      __insertionAdapterOfUserInfo.insert(daos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<Long> insertUser(final UserInfo user) {
    // fromCallable defers the write: nothing is inserted until the Single is subscribed, and each
    // new subscription inserts again. Any exception reaches the subscriber through onError, and
    // the work runs on the subscriber's chosen scheduler.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfUserInfo.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<UserInfo>> getUser() {
    final String _sql = "SELECT * FROM USER_INFO";
    // The second argument is 0 because the query has no bind parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlowable watches the named table and calls call() again after each change to it,
    // emitting a fresh list every time, starting with one emission on subscribe.
    return RxRoom.createFlowable(__db, new String[]{"USER_INFO"}, new Callable<List<UserInfo>>() {
      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is garbage-collected, because
        // call() can run many times over the Flowable's life.
        _statement.release();
      }

      @Override
      public List<UserInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indices are looked up by name on every run. A missing column throws instead of
          // letting the code read the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppToken = CursorUtil.getColumnIndexOrThrow(_cursor, "app_token");
          final int _cursorIndexOfCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
          final int _cursorIndexOfAliPayUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "aliPayUserId");
          final int _cursorIndexOfAliPayToken = CursorUtil.getColumnIndexOrThrow(_cursor, "aliPayToken");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfCertNo = CursorUtil.getColumnIndexOrThrow(_cursor, "certNo");
          final int _cursorIndexOfCertType = CursorUtil.getColumnIndexOrThrow(_cursor, "certType");
          final int _cursorIndexOfAvator = CursorUtil.getColumnIndexOrThrow(_cursor, "avator");
          final int _cursorIndexOfCertName = CursorUtil.getColumnIndexOrThrow(_cursor, "certName");
          final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
          final int _cursorIndexOfCertDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "certDetail");
          final int _cursorIndexOfQrCodeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeLimit");
          final int _cursorIndexOfQrCodeExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code_expire_date");
          final int _cursorIndexOfIsNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewUser");
          // Sized from the row count. An empty table gives an empty list, never null.
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _tmpUser;
            // The User comes back null only when all ten of its columns are NULL. For example, a
            // row with mileage 0 and every other nested column NULL still yields a User whose
            // string fields are null.
            if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfNickName) && _cursor.isNull(_cursorIndexOfMobile) && _cursor.isNull(_cursorIndexOfCertNo) && _cursor.isNull(_cursorIndexOfCertType) && _cursor.isNull(_cursorIndexOfAvator) && _cursor.isNull(_cursorIndexOfCertName) && _cursor.isNull(_cursorIndexOfMileage) && _cursor.isNull(_cursorIndexOfScore) && _cursor.isNull(_cursorIndexOfCertDetail)) {
              _tmpUser = null;
            } else {
              _tmpUser = new User();
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfUserId);
              _tmpUser.setUserId(_tmp);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfNickName);
              _tmpUser.setNickName(_tmp_1);
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfMobile);
              _tmpUser.setMobile(_tmp_2);
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfCertNo);
              _tmpUser.setCertNo(_tmp_3);
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfCertType);
              _tmpUser.setCertType(_tmp_4);
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAvator);
              _tmpUser.setAvator(_tmp_5);
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfCertName);
              _tmpUser.setCertName(_tmp_6);
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfMileage);
              _tmpUser.setMileage(_tmp_7);
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfScore);
              _tmpUser.setScore(_tmp_8);
              final String _tmp_9;
              _tmp_9 = _cursor.getString(_cursorIndexOfCertDetail);
              _tmpUser.setCertDetail(_tmp_9);
            }
            final UserInfo _item;
            _item = new UserInfo();
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmp_10);
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfAppToken);
            _item.setApp_token(_tmp_11);
            final boolean _tmp_12;
            // Any non-zero integer reads as true, which matches the 1 or 0 that bind writes.
            _tmp_12 = _cursor.getInt(_cursorIndexOfCheck) != 0;
            _item.setCheck(_tmp_12);
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfAliPayUserId);
            _item.setAliPayUserId(_tmp_13);
            final String _tmp_14;
            _tmp_14 = _cursor.getString(_cursorIndexOfAliPayToken);
            _item.setAliPayToken(_tmp_14);
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_cursorIndexOfPhone);
            _item.setPhone(_tmp_15);
            final String _tmp_16;
            _tmp_16 = _cursor.getString(_cursorIndexOfAppKey);
            _item.setAppKey(_tmp_16);
            final boolean _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfPassword) != 0;
            _item.setPassword(_tmp_17);
            _item.setQrCodeLimit(_cursor.getInt(_cursorIndexOfQrCodeLimit));
            _item.setQr_code_expire_date(_cursor.getInt(_cursorIndexOfQrCodeExpireDate));
            _item.setNewUser(_cursor.getInt(_cursorIndexOfIsNewUser) != 0);
            // Attached last. It is null when the all-NULL check above matched.
            _item.setUser(_tmpUser);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so a throwing column lookup or getter does not leave the cursor
          // open.
          _cursor.close();
        }
      }
    });
  }
}
