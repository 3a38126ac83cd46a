/*
 * Stores payment accounts in the `pay_account` table and streams the full table back as a
 * Flowable. Each account holds a user, channel, card number, pay method, a face tag, and active
 * and locked flags. Single and List inserts use an upsert adapter, varargs inserts use an
 * abort-on-conflict adapter, and one shared statement clears the table. Each write runs inside its
 * own transaction. Boolean fields travel as integers: 1 or 0 on the way in, with any nonzero value
 * read back as true.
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

import org.velsatia.eticket.data.PayAccount;

public final class PayAccountDao_Impl implements PayAccountDao {
  private final RoomDatabase __db;

  /**
   * Backs the single and List inserts; a row with an existing id is replaced.
   */
  private final EntityInsertionAdapter<PayAccount> __insertionAdapterOfPayAccount;

  /**
   * Backs only the varargs insert; an existing id makes that insert throw.
   */
  private final EntityInsertionAdapter<PayAccount> __insertAbortAdapterOfPayAccount;

  private final SharedSQLiteStatement __deleteAllStatement;

  public PayAccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPayAccount = new EntityInsertionAdapter<PayAccount>(__db) {
      @Override
      public String createQuery() {
        // Here id is the first column, so nullif(?, 0) wraps placeholder 1: an account with id 0
        // is stored with NULL, letting SQLite choose the id when it is an integer primary key.
        return "INSERT OR REPLACE INTO `pay_account`(`id`,`active`,`userId`,`channelNo`,`cardNo`,`pay_method`,`faceTag`,`locked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayAccount value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so active is stored as 1 for true and 0 for false; locked
        // below follows the same rule.
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // Null strings are bound as SQL NULL through bindNull, because bindString does not accept
        // null.
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getChannelNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChannelNo());
        }
        if (value.getCardNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCardNo());
        }
        if (value.getPayMethod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPayMethod());
        }
        stmt.bindLong(7, value.getFaceTag());
        final int _tmp_1;
        _tmp_1 = value.getLocked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__insertAbortAdapterOfPayAccount = new EntityInsertionAdapter<PayAccount>(__db) {
      @Override
      public String createQuery() {
        // Binding is identical to the upsert adapter; only OR ABORT differs.
        return "INSERT OR ABORT INTO `pay_account`(`id`,`active`,`userId`,`channelNo`,`cardNo`,`pay_method`,`faceTag`,`locked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PayAccount value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.getActive() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getChannelNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChannelNo());
        }
        if (value.getCardNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCardNo());
        }
        if (value.getPayMethod() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPayMethod());
        }
        stmt.bindLong(7, value.getFaceTag());
        final int _tmp_1;
        _tmp_1 = value.getLocked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pay_account";
        return _query;
      }
    };
  }

  @Override
  public long insert(PayAccount payAccount) {
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the written account.
      long _result = __insertionAdapterOfPayAccount.insertAndReturnId(payAccount);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PayAccount... payAccounts) {
    __db.beginTransaction();
    try {
      // One conflicting account makes the whole call fail: setTransactionSuccessful is skipped and
      // endTransaction rolls back every account already inserted in it.
      __insertAbortAdapterOfPayAccount.insert(payAccounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<? extends PayAccount> payAccounts) {
    __db.beginTransaction();
    try {
      // Each list element is upserted inside the same transaction, so a failure partway through
      // leaves the table unchanged.
      __insertionAdapterOfPayAccount.insert(payAccounts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before and released after the transaction, in finally, so the shared statement is
    // returned even on failure.
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      // Removes every account; the count of removed rows is not passed back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<PayAccount>> getAllPayAccount() {
    final String _sql = "SELECT * FROM pay_account";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits the whole table now and again after every change Room records for pay_account; there
    // is no ORDER BY, so rows come in whatever order SQLite returns.
    return RxRoom.createFlowable(__db, new String[]{"pay_account"}, new Callable<List<PayAccount>>() {
      @Override
      public List<PayAccount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Indices are looked up by column name, so the mapping holds regardless of the column
          // order SELECT * yields.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfChannelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNo");
          final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
          final int _cursorIndexOfPayMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "pay_method");
          final int _cursorIndexOfFaceTag = CursorUtil.getColumnIndexOrThrow(_cursor, "faceTag");
          final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
          final List<PayAccount> _result = new ArrayList<PayAccount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PayAccount _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            // Any nonzero integer counts as true, e.g. a stored 1 gives true and a stored 0 gives
            // false.
            _tmpActive = _tmp != 0;
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpChannelNo;
            _tmpChannelNo = _cursor.getString(_cursorIndexOfChannelNo);
            final String _tmpCardNo;
            _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
            final String _tmpPayMethod;
            _tmpPayMethod = _cursor.getString(_cursorIndexOfPayMethod);
            final int _tmpFaceTag;
            _tmpFaceTag = _cursor.getInt(_cursorIndexOfFaceTag);
            final boolean _tmpLocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
            _tmpLocked = _tmp_1 != 0;
            // Arguments are positional and must stay in PayAccount's constructor order.
            _item = new PayAccount(_tmpId,_tmpActive,_tmpUserId,_tmpChannelNo,_tmpCardNo,_tmpPayMethod,_tmpFaceTag,_tmpLocked);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this Callable is collected, because every
        // re-emission reuses the same statement.
        _statement.release();
      }
    });
  }
}
