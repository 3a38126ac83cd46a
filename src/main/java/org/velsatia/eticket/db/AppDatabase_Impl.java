package org.velsatia.eticket.db;

import androidx.h.a.c_2;
import androidx.h.a.d_2;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.c.b_2;
import androidx.room.c.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.velsatia.eticket.db.dao.AdsDao;
import org.velsatia.eticket.db.dao.AdsDao_Impl;
import org.velsatia.eticket.db.dao.MapPoiDao;
import org.velsatia.eticket.db.dao.MapPoiDao_Impl;
import org.velsatia.eticket.db.dao.MapRouteDao;
import org.velsatia.eticket.db.dao.MapRouteDao_Impl;
import org.velsatia.eticket.db.dao.PayAccountDao;
import org.velsatia.eticket.db.dao.PayAccountDao_Impl;
import org.velsatia.eticket.db.dao.QrCodeSeedDao;
import org.velsatia.eticket.db.dao.QrCodeSeedDao_Impl;
import org.velsatia.eticket.db.dao.UserDao;
import org.velsatia.eticket.db.dao.UserDao_Impl;

/**
 * Room implementation of AppDatabase. It creates, validates and clears six tables and hands out
 * one lazily built DAO per type.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so that the unlocked null check in each getter sees a fully
   * constructed DAO once it sees a non-null one.
   */
  private volatile MapPoiDao _mapPoiDao;

  private volatile MapRouteDao _mapRouteDao;

  private volatile UserDao _userDao;

  private volatile PayAccountDao _payAccountDao;

  private volatile QrCodeSeedDao _qrCodeSeedDao;

  private volatile AdsDao _adsDao;

  @Override
  protected d_2 createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 6. Any change to the CREATE statements or the expected shapes in
    // validateMigration needs a new version, a matching migration and a new identity hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(c_2 _db) {
        // Every NOT NULL and PRIMARY KEY here must agree with the column entries in
        // validateMigration, or opening a migrated database throws.
        _db.b("CREATE TABLE IF NOT EXISTS `user_info` (`id` INTEGER NOT NULL, `app_token` TEXT, `isCheck` INTEGER NOT NULL, `aliPayUserId` TEXT, `aliPayToken` TEXT, `phone` TEXT, `appKey` TEXT, `password` INTEGER NOT NULL, `userId` TEXT NOT NULL, `nickName` TEXT, `mobile` TEXT, `certNo` TEXT, `certType` TEXT, `avator` TEXT, `certName` TEXT, `mileage` INTEGER NOT NULL, `score` INTEGER NOT NULL, `certDetail` TEXT, PRIMARY KEY(`id`))");
        // SQLite treats NULLs as distinct in a unique index, so many rows may have a null
        // app_token, but two rows can never share the same non-null token.
        _db.b("CREATE UNIQUE INDEX `index_user_info_app_token` ON `user_info` (`app_token`)");
        _db.b("CREATE TABLE IF NOT EXISTS `pay_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `userId` TEXT, `channelNo` TEXT, `cardNo` TEXT, `pay_method` TEXT NOT NULL, `faceTag` INTEGER NOT NULL, `locked` INTEGER NOT NULL)");
        // pay_method is NOT NULL and unique, so the table holds at most one row per payment
        // method.
        _db.b("CREATE UNIQUE INDEX `index_pay_account_pay_method` ON `pay_account` (`pay_method`)");
        _db.b("CREATE TABLE IF NOT EXISTS `qr_code_seed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `seed` TEXT, `qrCodeLimit` INTEGER NOT NULL, `qr_code_expire_date` INTEGER NOT NULL)");
        // seed is nullable, so as with app_token only non-null seeds are forced to be distinct.
        _db.b("CREATE UNIQUE INDEX `index_qr_code_seed_seed` ON `qr_code_seed` (`seed`)");
        _db.b("CREATE TABLE IF NOT EXISTS `ads` (`adsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `sequence` TEXT, `duration` INTEGER NOT NULL, `displayCounts` INTEGER NOT NULL, `showPosition` INTEGER NOT NULL, `localPath` TEXT, `detailType` INTEGER NOT NULL, `url` TEXT NOT NULL, `desc` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS `poi` (`poiId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `title` TEXT NOT NULL, `typeCode` TEXT NOT NULL, `snippet` TEXT NOT NULL, `time` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`poiId`))");
        _db.b("CREATE UNIQUE INDEX `index_poi_poiId` ON `poi` (`poiId`)");
        _db.b("CREATE TABLE IF NOT EXISTS `line` (`time` INTEGER NOT NULL, `startTitle` TEXT NOT NULL, `startLat` REAL NOT NULL, `startLon` REAL NOT NULL, `endTitle` TEXT NOT NULL, `endLat` REAL NOT NULL, `endLon` REAL NOT NULL, `cityCode` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // At most one route row can exist per ordered start and end title pair, so A to B and B to
        // A can both be stored.
        _db.b("CREATE UNIQUE INDEX `index_line_startTitle_endTitle` ON `line` (`startTitle`, `endTitle`)");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Always replaces the single row with id 42 and never adds another. The hash must equal
        // the first hash passed to RoomOpenHelper below, or the stored schema is treated as
        // different.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"df48fd39d7dab6584a0a025705cb51b6\")");
      }

      @Override
      public void dropAllTables(c_2 _db) {
        // No table has a foreign key, so the drop order is free. room_master_table is kept and
        // rewritten by the next createAllTables.
        _db.b("DROP TABLE IF EXISTS `user_info`");
        _db.b("DROP TABLE IF EXISTS `pay_account`");
        _db.b("DROP TABLE IF EXISTS `qr_code_seed`");
        _db.b("DROP TABLE IF EXISTS `ads`");
        _db.b("DROP TABLE IF EXISTS `poi`");
        _db.b("DROP TABLE IF EXISTS `line`");
      }

      @Override
      protected void onCreate(c_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(c_2 _db) {
        // mDatabase is assigned before the invalidation tracker and the callbacks run, so both
        // already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(c_2 _db) {
        b_2.a(_db);
      }

      @Override
      protected void validateMigration(c_2 _db) {
        // In each column entry, the third argument is true exactly for NOT NULL columns. The last
        // is 1 only for the table's primary key column and 0 otherwise. Map sizes equal the column
        // counts, for example 18 for user_info.
        final HashMap<String, e_2.a_2> _columnsUserInfo = new HashMap<String, e_2.a_2>(18);
        _columnsUserInfo.put("id", new e_2.a_2("id", "INTEGER", true, 1));
        _columnsUserInfo.put("app_token", new e_2.a_2("app_token", "TEXT", false, 0));
        _columnsUserInfo.put("isCheck", new e_2.a_2("isCheck", "INTEGER", true, 0));
        _columnsUserInfo.put("aliPayUserId", new e_2.a_2("aliPayUserId", "TEXT", false, 0));
        _columnsUserInfo.put("aliPayToken", new e_2.a_2("aliPayToken", "TEXT", false, 0));
        _columnsUserInfo.put("phone", new e_2.a_2("phone", "TEXT", false, 0));
        _columnsUserInfo.put("appKey", new e_2.a_2("appKey", "TEXT", false, 0));
        _columnsUserInfo.put("password", new e_2.a_2("password", "INTEGER", true, 0));
        _columnsUserInfo.put("userId", new e_2.a_2("userId", "TEXT", true, 0));
        _columnsUserInfo.put("nickName", new e_2.a_2("nickName", "TEXT", false, 0));
        _columnsUserInfo.put("mobile", new e_2.a_2("mobile", "TEXT", false, 0));
        _columnsUserInfo.put("certNo", new e_2.a_2("certNo", "TEXT", false, 0));
        _columnsUserInfo.put("certType", new e_2.a_2("certType", "TEXT", false, 0));
        _columnsUserInfo.put("avator", new e_2.a_2("avator", "TEXT", false, 0));
        _columnsUserInfo.put("certName", new e_2.a_2("certName", "TEXT", false, 0));
        _columnsUserInfo.put("mileage", new e_2.a_2("mileage", "INTEGER", true, 0));
        _columnsUserInfo.put("score", new e_2.a_2("score", "INTEGER", true, 0));
        _columnsUserInfo.put("certDetail", new e_2.a_2("certDetail", "TEXT", false, 0));
        final HashSet<e_2.b_2> _foreignKeysUserInfo = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesUserInfo = new HashSet<e_2.d_2>(1);
        _indicesUserInfo.add(new e_2.d_2("index_user_info_app_token", true, Arrays.asList("app_token")));
        final e_2 _infoUserInfo = new e_2("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final e_2 _existingUserInfo = e_2.a(_db, "user_info");
        // Any difference between the expected shape and what e_2.a returns for the table,
        // including an index, aborts opening with IllegalStateException. Migrations must recreate
        // indices as well as columns.
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle user_info(org.velsatia.eticket.data.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, e_2.a_2> _columnsPayAccount = new HashMap<String, e_2.a_2>(8);
        _columnsPayAccount.put("id", new e_2.a_2("id", "INTEGER", true, 1));
        _columnsPayAccount.put("active", new e_2.a_2("active", "INTEGER", true, 0));
        _columnsPayAccount.put("userId", new e_2.a_2("userId", "TEXT", false, 0));
        _columnsPayAccount.put("channelNo", new e_2.a_2("channelNo", "TEXT", false, 0));
        _columnsPayAccount.put("cardNo", new e_2.a_2("cardNo", "TEXT", false, 0));
        _columnsPayAccount.put("pay_method", new e_2.a_2("pay_method", "TEXT", true, 0));
        _columnsPayAccount.put("faceTag", new e_2.a_2("faceTag", "INTEGER", true, 0));
        _columnsPayAccount.put("locked", new e_2.a_2("locked", "INTEGER", true, 0));
        final HashSet<e_2.b_2> _foreignKeysPayAccount = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesPayAccount = new HashSet<e_2.d_2>(1);
        _indicesPayAccount.add(new e_2.d_2("index_pay_account_pay_method", true, Arrays.asList("pay_method")));
        final e_2 _infoPayAccount = new e_2("pay_account", _columnsPayAccount, _foreignKeysPayAccount, _indicesPayAccount);
        final e_2 _existingPayAccount = e_2.a(_db, "pay_account");
        if (! _infoPayAccount.equals(_existingPayAccount)) {
          throw new IllegalStateException("Migration didn't properly handle pay_account(org.velsatia.eticket.data.PayAccount).\n"
                  + " Expected:\n" + _infoPayAccount + "\n"
                  + " Found:\n" + _existingPayAccount);
        }
        final HashMap<String, e_2.a_2> _columnsQrCodeSeed = new HashMap<String, e_2.a_2>(5);
        _columnsQrCodeSeed.put("id", new e_2.a_2("id", "INTEGER", true, 1));
        _columnsQrCodeSeed.put("key", new e_2.a_2("key", "TEXT", false, 0));
        _columnsQrCodeSeed.put("seed", new e_2.a_2("seed", "TEXT", false, 0));
        _columnsQrCodeSeed.put("qrCodeLimit", new e_2.a_2("qrCodeLimit", "INTEGER", true, 0));
        _columnsQrCodeSeed.put("qr_code_expire_date", new e_2.a_2("qr_code_expire_date", "INTEGER", true, 0));
        final HashSet<e_2.b_2> _foreignKeysQrCodeSeed = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesQrCodeSeed = new HashSet<e_2.d_2>(1);
        _indicesQrCodeSeed.add(new e_2.d_2("index_qr_code_seed_seed", true, Arrays.asList("seed")));
        final e_2 _infoQrCodeSeed = new e_2("qr_code_seed", _columnsQrCodeSeed, _foreignKeysQrCodeSeed, _indicesQrCodeSeed);
        final e_2 _existingQrCodeSeed = e_2.a(_db, "qr_code_seed");
        if (! _infoQrCodeSeed.equals(_existingQrCodeSeed)) {
          throw new IllegalStateException("Migration didn't properly handle qr_code_seed(org.velsatia.eticket.data.QrCodeSeed).\n"
                  + " Expected:\n" + _infoQrCodeSeed + "\n"
                  + " Found:\n" + _existingQrCodeSeed);
        }
        // adsId is the row key. The id column has no unique index here, so duplicate id values are
        // allowed.
        final HashMap<String, e_2.a_2> _columnsAds = new HashMap<String, e_2.a_2>(15);
        _columnsAds.put("adsId", new e_2.a_2("adsId", "INTEGER", true, 1));
        _columnsAds.put("id", new e_2.a_2("id", "INTEGER", true, 0));
        _columnsAds.put("cover", new e_2.a_2("cover", "TEXT", true, 0));
        _columnsAds.put("createdAt", new e_2.a_2("createdAt", "TEXT", true, 0));
        _columnsAds.put("viewCount", new e_2.a_2("viewCount", "INTEGER", true, 0));
        _columnsAds.put("name", new e_2.a_2("name", "TEXT", false, 0));
        _columnsAds.put("type", new e_2.a_2("type", "TEXT", false, 0));
        _columnsAds.put("sequence", new e_2.a_2("sequence", "TEXT", false, 0));
        _columnsAds.put("duration", new e_2.a_2("duration", "INTEGER", true, 0));
        _columnsAds.put("displayCounts", new e_2.a_2("displayCounts", "INTEGER", true, 0));
        _columnsAds.put("showPosition", new e_2.a_2("showPosition", "INTEGER", true, 0));
        _columnsAds.put("localPath", new e_2.a_2("localPath", "TEXT", false, 0));
        _columnsAds.put("detailType", new e_2.a_2("detailType", "INTEGER", true, 0));
        _columnsAds.put("url", new e_2.a_2("url", "TEXT", true, 0));
        _columnsAds.put("desc", new e_2.a_2("desc", "TEXT", false, 0));
        final HashSet<e_2.b_2> _foreignKeysAds = new HashSet<e_2.b_2>(0);
        // ads has no index, so the expected set is empty. Adding an index in SQL also means adding
        // it here.
        final HashSet<e_2.d_2> _indicesAds = new HashSet<e_2.d_2>(0);
        final e_2 _infoAds = new e_2("ads", _columnsAds, _foreignKeysAds, _indicesAds);
        final e_2 _existingAds = e_2.a(_db, "ads");
        if (! _infoAds.equals(_existingAds)) {
          throw new IllegalStateException("Migration didn't properly handle ads(org.velsatia.eticket.data.Ads).\n"
                  + " Expected:\n" + _infoAds + "\n"
                  + " Found:\n" + _existingAds);
        }
        final HashMap<String, e_2.a_2> _columnsPoi = new HashMap<String, e_2.a_2>(8);
        _columnsPoi.put("poiId", new e_2.a_2("poiId", "TEXT", true, 1));
        _columnsPoi.put("latitude", new e_2.a_2("latitude", "REAL", true, 0));
        _columnsPoi.put("longitude", new e_2.a_2("longitude", "REAL", true, 0));
        _columnsPoi.put("title", new e_2.a_2("title", "TEXT", true, 0));
        _columnsPoi.put("typeCode", new e_2.a_2("typeCode", "TEXT", true, 0));
        _columnsPoi.put("snippet", new e_2.a_2("snippet", "TEXT", true, 0));
        _columnsPoi.put("time", new e_2.a_2("time", "INTEGER", true, 0));
        _columnsPoi.put("start", new e_2.a_2("start", "INTEGER", true, 0));
        final HashSet<e_2.b_2> _foreignKeysPoi = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesPoi = new HashSet<e_2.d_2>(1);
        _indicesPoi.add(new e_2.d_2("index_poi_poiId", true, Arrays.asList("poiId")));
        final e_2 _infoPoi = new e_2("poi", _columnsPoi, _foreignKeysPoi, _indicesPoi);
        final e_2 _existingPoi = e_2.a(_db, "poi");
        if (! _infoPoi.equals(_existingPoi)) {
          throw new IllegalStateException("Migration didn't properly handle poi(org.velsatia.eticket.data.MyPoiItem).\n"
                  + " Expected:\n" + _infoPoi + "\n"
                  + " Found:\n" + _existingPoi);
        }
        final HashMap<String, e_2.a_2> _columnsLine = new HashMap<String, e_2.a_2>(9);
        _columnsLine.put("time", new e_2.a_2("time", "INTEGER", true, 0));
        _columnsLine.put("startTitle", new e_2.a_2("startTitle", "TEXT", true, 0));
        _columnsLine.put("startLat", new e_2.a_2("startLat", "REAL", true, 0));
        _columnsLine.put("startLon", new e_2.a_2("startLon", "REAL", true, 0));
        _columnsLine.put("endTitle", new e_2.a_2("endTitle", "TEXT", true, 0));
        _columnsLine.put("endLat", new e_2.a_2("endLat", "REAL", true, 0));
        _columnsLine.put("endLon", new e_2.a_2("endLon", "REAL", true, 0));
        _columnsLine.put("cityCode", new e_2.a_2("cityCode", "TEXT", true, 0));
        // The primary key is the last column here and in the CREATE statement. It is matched by
        // name, so map order does not matter.
        _columnsLine.put("id", new e_2.a_2("id", "INTEGER", true, 1));
        final HashSet<e_2.b_2> _foreignKeysLine = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesLine = new HashSet<e_2.d_2>(1);
        _indicesLine.add(new e_2.d_2("index_line_startTitle_endTitle", true, Arrays.asList("startTitle","endTitle")));
        final e_2 _infoLine = new e_2("line", _columnsLine, _foreignKeysLine, _indicesLine);
        final e_2 _existingLine = e_2.a(_db, "line");
        if (! _infoLine.equals(_existingLine)) {
          throw new IllegalStateException("Migration didn't properly handle line(org.velsatia.eticket.data.MapRoute).\n"
                  + " Expected:\n" + _infoLine + "\n"
                  + " Found:\n" + _existingLine);
        }
      }

      @Override
      public void onPostMigrate(c_2 _db) {
      }
    }, "df48fd39d7dab6584a0a025705cb51b6", "fae9e2bfd163c55216498cad39c1951f");
    final d_2.b_2 _sqliteConfig = d_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final d_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these six tables are tracked, so a new table must also be listed here for its changes
    // to reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info","pay_account","qr_code_seed","ads","poi","line");
  }

  @Override
  public void clearAllTables() {
    // Clearing must be called off the main thread.
    super.assertNotMainThread();
    final c_2 _db = super.getOpenHelper().b();
    try {
      // All six DELETEs share one transaction, so either every table is emptied or, if one
      // statement throws, none is.
      super.beginTransaction();
      // DELETE does not reset AUTOINCREMENT counters, so ids in pay_account, qr_code_seed, ads and
      // line keep rising after a clear.
      _db.b("DELETE FROM `user_info`");
      _db.b("DELETE FROM `pay_account`");
      _db.b("DELETE FROM `qr_code_seed`");
      _db.b("DELETE FROM `ads`");
      _db.b("DELETE FROM `poi`");
      _db.b("DELETE FROM `line`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is always ended, and the checkpoint and VACUUM are always attempted, even
      // when a DELETE fails.
      super.endTransaction();
      // A full WAL checkpoint moves the deletions into the main file before VACUUM rebuilds it.
      // The cursor is closed at once because no rows are needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.e()) {
        _db.b("VACUUM");
      }
    }
  }

  @Override
  public MapPoiDao mapPoiDao() {
    // Each DAO is built at most once per database instance. The second null check inside the lock
    // stops two racing threads from each creating one. The other getters below follow the same
    // rule.
    if (_mapPoiDao != null) {
      return _mapPoiDao;
    } else {
      synchronized(this) {
        if(_mapPoiDao == null) {
          _mapPoiDao = new MapPoiDao_Impl(this);
        }
        return _mapPoiDao;
      }
    }
  }

  @Override
  public MapRouteDao mapRouteDao() {
    if (_mapRouteDao != null) {
      return _mapRouteDao;
    } else {
      synchronized(this) {
        if(_mapRouteDao == null) {
          _mapRouteDao = new MapRouteDao_Impl(this);
        }
        return _mapRouteDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public PayAccountDao payAccountDao() {
    if (_payAccountDao != null) {
      return _payAccountDao;
    } else {
      synchronized(this) {
        if(_payAccountDao == null) {
          _payAccountDao = new PayAccountDao_Impl(this);
        }
        return _payAccountDao;
      }
    }
  }

  @Override
  public QrCodeSeedDao qrCodeSeedDao() {
    if (_qrCodeSeedDao != null) {
      return _qrCodeSeedDao;
    } else {
      synchronized(this) {
        if(_qrCodeSeedDao == null) {
          _qrCodeSeedDao = new QrCodeSeedDao_Impl(this);
        }
        return _qrCodeSeedDao;
      }
    }
  }

  @Override
  public AdsDao adsDao() {
    if (_adsDao != null) {
      return _adsDao;
    } else {
      synchronized(this) {
        if(_adsDao == null) {
          _adsDao = new AdsDao_Impl(this);
        }
        return _adsDao;
      }
    }
  }
}
