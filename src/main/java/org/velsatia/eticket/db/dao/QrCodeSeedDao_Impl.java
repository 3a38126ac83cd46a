/*
 * Keeps QR code seed records in the `qr_code_seed` table; each record holds a key, a seed, a limit
 * and an expiry value. Inserts upsert by id, updates rewrite the row matched by id, and a shared
 * statement empties the table. Each write runs in its own transaction. Reads return a Flowable
 * that queries the whole table again whenever Room sees it change.
 */
package org.velsatia.eticket.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

import org.velsatia.eticket.data.QrCodeSeed;

public final class QrCodeSeedDao_Impl implements QrCodeSeedDao {
  private final RoomDatabase __db;

  /**
   * Upsert adapter: an existing id is overwritten, while nullif turns id 0 into NULL so SQLite can
   * assign one.
   */
  private final EntityInsertionAdapter<QrCodeSeed> __insertionAdapterOfQrCodeSeed;

  /**
   * Update adapter: finds the row by id and rewrites all of its columns.
   */
  private final EntityDeletionOrUpdateAdapter<QrCodeSeed> __updateAdapterOfQrCodeSeed;

  private final SharedSQLiteStatement __deleteAllStatement;

  public QrCodeSeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQrCodeSeed = new EntityInsertionAdapter<QrCodeSeed>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `qr_code_seed`(`id`,`key`,`seed`,`qrCodeLimit`,`qr_code_expire_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrCodeSeed value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getSeed() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeed());
        }
        // Limit and expiry are bound as integers with no null check, so they are always stored as
        // numbers.
        stmt.bindLong(4, value.getQrCodeLimit());
        stmt.bindLong(5, value.getQr_code_expire_date());
      }
    };
    this.__updateAdapterOfQrCodeSeed = new EntityDeletionOrUpdateAdapter<QrCodeSeed>(__db) {
      @Override
      public String createQuery() {
        // Both the new id value and the WHERE id come from getId, so the update never changes a
        // row's key; OR REPLACE means a uniqueness clash with another row deletes that other row
        // instead of failing.
        return "UPDATE OR REPLACE `qr_code_seed` SET `id` = ?,`key` = ?,`seed` = ?,`qrCodeLimit` = ?,`qr_code_expire_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QrCodeSeed value) {
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        if (value.getSeed() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeed());
        }
        stmt.bindLong(4, value.getQrCodeLimit());
        stmt.bindLong(5, value.getQr_code_expire_date());
        // Position 6 supplies the WHERE id = ? filter.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM qr_code_seed";
        return _query;
      }
    };
  }

  @Override
  public long insert(QrCodeSeed qrCodeSeed) {
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      long _result = __insertionAdapterOfQrCodeSeed.insertAndReturnId(qrCodeSeed);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(QrCodeSeed qrCodeSeed) {
    __db.beginTransaction();
    try {
      // handle returns how many rows changed; 0 means no row had this id, and in that case nothing
      // is inserted.
      int _total = __updateAdapterOfQrCodeSeed.handle(qrCodeSeed);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Released after endTransaction, in finally, so the statement goes back to the pool even if
    // the delete throws.
    final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<QrCodeSeed>> getQrCodeSeed() {
    final String _sql = "SELECT * FROM qr_code_seed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the SELECT again on every change Room reports for qr_code_seed and emits the full list,
    // which is empty when the table is.
    return RxRoom.createFlowable(__db, new String[]{"qr_code_seed"}, new Callable<List<QrCodeSeed>>() {
      @Override
      public List<QrCodeSeed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name; a missing column throws instead of reading the
          // wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "seed");
          final int _cursorIndexOfQrCodeLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeLimit");
          final int _cursorIndexOfQrCodeExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code_expire_date");
          final List<QrCodeSeed> _result = new ArrayList<QrCodeSeed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final QrCodeSeed _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpSeed;
            _tmpSeed = _cursor.getString(_cursorIndexOfSeed);
            final int _tmpQrCodeLimit;
            _tmpQrCodeLimit = _cursor.getInt(_cursorIndexOfQrCodeLimit);
            final int _tmpQr_code_expire_date;
            _tmpQr_code_expire_date = _cursor.getInt(_cursorIndexOfQrCodeExpireDate);
            // Arguments are positional and must follow QrCodeSeed's constructor order.
            _item = new QrCodeSeed(_tmpId,_tmpKey,_tmpSeed,_tmpQrCodeLimit,_tmpQr_code_expire_date);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing only at finalization keeps the bound statement available for each new query.
        _statement.release();
      }
    });
  }
}
