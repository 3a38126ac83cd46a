/*
 * Implements the Room database behind the app's six tables: user_info, pay_account, qr_code_seed,
 * ads, poi and line. createOpenHelper wraps a RoomOpenHelper delegate. The delegate creates the
 * schema on a fresh file, drops it for destructive rebuilds, and, after migrations, checks every
 * table's actual shape against the expected one. When the database opens, the delegate stores the
 * handle and starts the invalidation tracker, which watches the same six tables named in
 * createInvalidationTracker. Each DAO accessor builds at most one DAO per database object, using
 * double-checked locking on a volatile field. clearAllTables empties every table in one
 * transaction, then checkpoints the write-ahead log and vacuums.
 */
package org.velsatia.eticket.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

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
 * Concrete database whose schema text and validation shapes must stay in step with each other: a
 * column or index added to a CREATE statement must also appear in validateMigration, or every
 * migrated install fails on open.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until its accessor's first call. It is volatile, so a DAO assigned
   * inside the synchronized block is seen fully built by threads that read it on the unlocked fast
   * path.
   */
  private volatile MapPoiDao _mapPoiDao;

  private volatile MapRouteDao _mapRouteDao;

  private volatile UserDao _userDao;

  private volatile PayAccountDao _payAccountDao;

  private volatile QrCodeSeedDao _qrCodeSeedDao;

  private volatile AdsDao _adsDao;

  /**
   * Builds the open helper but does not open the file. RoomOpenHelper later picks the path:
   * createAllTables then onCreate for a new file, or the migration sequence for an older version,
   * before onOpen runs.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 7. Any change to the CREATE statements or the expected shapes in
    // validateMigration needs a new version, a matching migration and a new identity hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Unlike pay_account, qr_code_seed, ads and line, this table's integer key is declared
        // with a PRIMARY KEY clause and no AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`id` INTEGER NOT NULL, `app_token` TEXT, `isCheck` INTEGER NOT NULL, `aliPayUserId` TEXT, `aliPayToken` TEXT, `phone` TEXT, `appKey` TEXT, `password` INTEGER NOT NULL, `qrCodeLimit` INTEGER NOT NULL, `qr_code_expire_date` INTEGER NOT NULL, `isNewUser` INTEGER NOT NULL, `userId` TEXT NOT NULL, `nickName` TEXT, `mobile` TEXT, `certNo` TEXT, `certType` TEXT, `avator` TEXT, `certName` TEXT, `mileage` INTEGER NOT NULL, `score` INTEGER NOT NULL, `certDetail` TEXT, PRIMARY KEY(`id`))");
        // SQLite treats NULLs as distinct in a unique index, so many rows may have a null
        // app_token, but two rows with the same non-null token are rejected. This CREATE INDEX has
        // no IF NOT EXISTS, so it succeeds only when the index is absent, as on a fresh file or
        // after dropAllTables.
        _db.execSQL("CREATE UNIQUE INDEX `index_user_info_app_token` ON `user_info` (`app_token`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pay_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `userId` TEXT, `channelNo` TEXT, `cardNo` TEXT, `pay_method` TEXT NOT NULL, `faceTag` INTEGER NOT NULL, `locked` INTEGER NOT NULL)");
        // pay_method is NOT NULL and unique, so the table holds at most one row per pay_method
        // value; a second insert with the same value hits the constraint.
        _db.execSQL("CREATE UNIQUE INDEX `index_pay_account_pay_method` ON `pay_account` (`pay_method`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `qr_code_seed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `seed` TEXT, `qrCodeLimit` INTEGER NOT NULL, `qr_code_expire_date` INTEGER NOT NULL)");
        // seed is nullable, so any number of rows may lack a seed, but each non-null seed can
        // appear only once.
        _db.execSQL("CREATE UNIQUE INDEX `index_qr_code_seed_seed` ON `qr_code_seed` (`seed`)");
        // ads gets no index. adsId is the local auto-increment key, while id is an ordinary NOT
        // NULL column, so duplicate id values are allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ads` (`adsId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `sequence` TEXT, `duration` INTEGER NOT NULL, `displayCounts` INTEGER NOT NULL, `showPosition` INTEGER NOT NULL, `localPath` TEXT, `detailType` INTEGER NOT NULL, `url` TEXT NOT NULL, `desc` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `poi` (`poiId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `title` TEXT NOT NULL, `typeCode` TEXT NOT NULL, `snippet` TEXT NOT NULL, `time` INTEGER NOT NULL, `start` INTEGER NOT NULL, PRIMARY KEY(`poiId`))");
        // poiId is already the primary key, yet it also gets its own unique index.
        // validateMigration expects that index too, so removing it means changing both places.
        _db.execSQL("CREATE UNIQUE INDEX `index_poi_poiId` ON `poi` (`poiId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `line` (`time` INTEGER NOT NULL, `startTitle` TEXT NOT NULL, `startLat` REAL NOT NULL, `startLon` REAL NOT NULL, `endTitle` TEXT NOT NULL, `endLat` REAL NOT NULL, `endLon` REAL NOT NULL, `cityCode` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The uniqueness covers the pair, not each title. For example, A→B and B→A are two
        // separate allowed rows, but a second A→B row violates the index.
        _db.execSQL("CREATE UNIQUE INDEX `index_line_startTitle_endTitle` ON `line` (`startTitle`, `endTitle`)");
        // room_master_table is not dropped by dropAllTables. INSERT OR REPLACE on the fixed row 42
        // therefore overwrites any hash already stored instead of failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On open, RoomOpenHelper compares the hash stored here with the first hash passed to its
        // constructor below. The two literals must stay identical or every open throws.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a19b665a57e4af4fa4e368d4b8dc674f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping a table in SQLite also drops its indices, which lets the later CREATE UNIQUE
        // INDEX statements without IF NOT EXISTS succeed on a rebuild.
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `pay_account`");
        _db.execSQL("DROP TABLE IF EXISTS `qr_code_seed`");
        _db.execSQL("DROP TABLE IF EXISTS `ads`");
        _db.execSQL("DROP TABLE IF EXISTS `poi`");
        _db.execSQL("DROP TABLE IF EXISTS `line`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no RoomDatabase.Callback was registered. Otherwise each one is
        // told, in list order, after createAllTables has built the schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker set up before user callbacks run, so a callback
        // that queries or observes through this database finds both ready.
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
        // Runs before any migration step, so migrations see the schema without Room's FTS sync
        // triggers. validateMigration then runs after the steps.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called only after migrations, not for a fresh create. Tables are checked one at a time in
      // the order below, and the first mismatch stops the open, so later tables are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // In each column entry, the third argument is true exactly for NOT NULL columns. The last
        // is 1 only for the table's primary key column and 0 otherwise. Map sizes equal the column
        // counts, for example 21 for user_info.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(21);
        _columnsUserInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserInfo.put("app_token", new TableInfo.Column("app_token", "TEXT", false, 0));
        _columnsUserInfo.put("isCheck", new TableInfo.Column("isCheck", "INTEGER", true, 0));
        _columnsUserInfo.put("aliPayUserId", new TableInfo.Column("aliPayUserId", "TEXT", false, 0));
        _columnsUserInfo.put("aliPayToken", new TableInfo.Column("aliPayToken", "TEXT", false, 0));
        _columnsUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserInfo.put("appKey", new TableInfo.Column("appKey", "TEXT", false, 0));
        _columnsUserInfo.put("password", new TableInfo.Column("password", "INTEGER", true, 0));
        _columnsUserInfo.put("qrCodeLimit", new TableInfo.Column("qrCodeLimit", "INTEGER", true, 0));
        _columnsUserInfo.put("qr_code_expire_date", new TableInfo.Column("qr_code_expire_date", "INTEGER", true, 0));
        _columnsUserInfo.put("isNewUser", new TableInfo.Column("isNewUser", "INTEGER", true, 0));
        _columnsUserInfo.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsUserInfo.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsUserInfo.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsUserInfo.put("certNo", new TableInfo.Column("certNo", "TEXT", false, 0));
        _columnsUserInfo.put("certType", new TableInfo.Column("certType", "TEXT", false, 0));
        _columnsUserInfo.put("avator", new TableInfo.Column("avator", "TEXT", false, 0));
        _columnsUserInfo.put("certName", new TableInfo.Column("certName", "TEXT", false, 0));
        _columnsUserInfo.put("mileage", new TableInfo.Column("mileage", "INTEGER", true, 0));
        _columnsUserInfo.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        _columnsUserInfo.put("certDetail", new TableInfo.Column("certDetail", "TEXT", false, 0));
        // No foreign keys are expected on any table, so a migration that adds one produces a
        // mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(1);
        _indicesUserInfo.add(new TableInfo.Index("index_user_info_app_token", true, Arrays.asList("app_token")));
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        // TableInfo.read takes columns, foreign keys and indices from the live database, and
        // TableInfo.equals compares all three.
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        // Any difference between the expected shape and what TableInfo.read returns for the table,
        // including an index, aborts opening with IllegalStateException. Migrations must recreate
        // indices as well as columns.
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          // The message names the table and its entity class and prints both shapes, which is the
          // main aid in finding which column, type, nullability or index differs.
          throw new IllegalStateException("Migration didn't properly handle user_info(org.velsatia.eticket.data.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // Expected shape for pay_account: 8 columns, which must match the CREATE statement for
        // that table in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsPayAccount = new HashMap<String, TableInfo.Column>(8);
        _columnsPayAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPayAccount.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsPayAccount.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsPayAccount.put("channelNo", new TableInfo.Column("channelNo", "TEXT", false, 0));
        _columnsPayAccount.put("cardNo", new TableInfo.Column("cardNo", "TEXT", false, 0));
        _columnsPayAccount.put("pay_method", new TableInfo.Column("pay_method", "TEXT", true, 0));
        _columnsPayAccount.put("faceTag", new TableInfo.Column("faceTag", "INTEGER", true, 0));
        _columnsPayAccount.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPayAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPayAccount = new HashSet<TableInfo.Index>(1);
        _indicesPayAccount.add(new TableInfo.Index("index_pay_account_pay_method", true, Arrays.asList("pay_method")));
        final TableInfo _infoPayAccount = new TableInfo("pay_account", _columnsPayAccount, _foreignKeysPayAccount, _indicesPayAccount);
        final TableInfo _existingPayAccount = TableInfo.read(_db, "pay_account");
        if (! _infoPayAccount.equals(_existingPayAccount)) {
          throw new IllegalStateException("Migration didn't properly handle pay_account(org.velsatia.eticket.data.PayAccount).\n"
                  + " Expected:\n" + _infoPayAccount + "\n"
                  + " Found:\n" + _existingPayAccount);
        }
        // seed is expected nullable (false), matching its plain TEXT declaration in
        // createAllTables; making it NOT NULL in one place only breaks validation.
        final HashMap<String, TableInfo.Column> _columnsQrCodeSeed = new HashMap<String, TableInfo.Column>(5);
        _columnsQrCodeSeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsQrCodeSeed.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsQrCodeSeed.put("seed", new TableInfo.Column("seed", "TEXT", false, 0));
        _columnsQrCodeSeed.put("qrCodeLimit", new TableInfo.Column("qrCodeLimit", "INTEGER", true, 0));
        _columnsQrCodeSeed.put("qr_code_expire_date", new TableInfo.Column("qr_code_expire_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQrCodeSeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQrCodeSeed = new HashSet<TableInfo.Index>(1);
        _indicesQrCodeSeed.add(new TableInfo.Index("index_qr_code_seed_seed", true, Arrays.asList("seed")));
        final TableInfo _infoQrCodeSeed = new TableInfo("qr_code_seed", _columnsQrCodeSeed, _foreignKeysQrCodeSeed, _indicesQrCodeSeed);
        final TableInfo _existingQrCodeSeed = TableInfo.read(_db, "qr_code_seed");
        if (! _infoQrCodeSeed.equals(_existingQrCodeSeed)) {
          throw new IllegalStateException("Migration didn't properly handle qr_code_seed(org.velsatia.eticket.data.QrCodeSeed).\n"
                  + " Expected:\n" + _infoQrCodeSeed + "\n"
                  + " Found:\n" + _existingQrCodeSeed);
        }
        // ads is the one table expected to have no index at all, matching createAllTables. An
        // index added by a migration would need to be listed here too.
        final HashMap<String, TableInfo.Column> _columnsAds = new HashMap<String, TableInfo.Column>(15);
        _columnsAds.put("adsId", new TableInfo.Column("adsId", "INTEGER", true, 1));
        _columnsAds.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsAds.put("cover", new TableInfo.Column("cover", "TEXT", true, 0));
        _columnsAds.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0));
        _columnsAds.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsAds.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAds.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsAds.put("sequence", new TableInfo.Column("sequence", "TEXT", false, 0));
        _columnsAds.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsAds.put("displayCounts", new TableInfo.Column("displayCounts", "INTEGER", true, 0));
        _columnsAds.put("showPosition", new TableInfo.Column("showPosition", "INTEGER", true, 0));
        _columnsAds.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsAds.put("detailType", new TableInfo.Column("detailType", "INTEGER", true, 0));
        _columnsAds.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsAds.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAds = new TableInfo("ads", _columnsAds, _foreignKeysAds, _indicesAds);
        final TableInfo _existingAds = TableInfo.read(_db, "ads");
        if (! _infoAds.equals(_existingAds)) {
          throw new IllegalStateException("Migration didn't properly handle ads(org.velsatia.eticket.data.Ads).\n"
                  + " Expected:\n" + _infoAds + "\n"
                  + " Found:\n" + _existingAds);
        }
        // poi is the only table keyed by TEXT rather than INTEGER, and poiId is both its primary
        // key and its unique index.
        final HashMap<String, TableInfo.Column> _columnsPoi = new HashMap<String, TableInfo.Column>(8);
        _columnsPoi.put("poiId", new TableInfo.Column("poiId", "TEXT", true, 1));
        _columnsPoi.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsPoi.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsPoi.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPoi.put("typeCode", new TableInfo.Column("typeCode", "TEXT", true, 0));
        _columnsPoi.put("snippet", new TableInfo.Column("snippet", "TEXT", true, 0));
        _columnsPoi.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsPoi.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoi = new HashSet<TableInfo.Index>(1);
        _indicesPoi.add(new TableInfo.Index("index_poi_poiId", true, Arrays.asList("poiId")));
        final TableInfo _infoPoi = new TableInfo("poi", _columnsPoi, _foreignKeysPoi, _indicesPoi);
        final TableInfo _existingPoi = TableInfo.read(_db, "poi");
        if (! _infoPoi.equals(_existingPoi)) {
          throw new IllegalStateException("Migration didn't properly handle poi(org.velsatia.eticket.data.MyPoiItem).\n"
                  + " Expected:\n" + _infoPoi + "\n"
                  + " Found:\n" + _existingPoi);
        }
        // id comes last here, as in its CREATE statement. Columns are matched by name through the
        // map, so their order does not affect the comparison.
        final HashMap<String, TableInfo.Column> _columnsLine = new HashMap<String, TableInfo.Column>(9);
        _columnsLine.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsLine.put("startTitle", new TableInfo.Column("startTitle", "TEXT", true, 0));
        _columnsLine.put("startLat", new TableInfo.Column("startLat", "REAL", true, 0));
        _columnsLine.put("startLon", new TableInfo.Column("startLon", "REAL", true, 0));
        _columnsLine.put("endTitle", new TableInfo.Column("endTitle", "TEXT", true, 0));
        _columnsLine.put("endLat", new TableInfo.Column("endLat", "REAL", true, 0));
        _columnsLine.put("endLon", new TableInfo.Column("endLon", "REAL", true, 0));
        _columnsLine.put("cityCode", new TableInfo.Column("cityCode", "TEXT", true, 0));
        _columnsLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLine = new HashSet<TableInfo.Index>(1);
        _indicesLine.add(new TableInfo.Index("index_line_startTitle_endTitle", true, Arrays.asList("startTitle","endTitle")));
        final TableInfo _infoLine = new TableInfo("line", _columnsLine, _foreignKeysLine, _indicesLine);
        final TableInfo _existingLine = TableInfo.read(_db, "line");
        if (! _infoLine.equals(_existingLine)) {
          throw new IllegalStateException("Migration didn't properly handle line(org.velsatia.eticket.data.MapRoute).\n"
                  + " Expected:\n" + _infoLine + "\n"
                  + " Found:\n" + _existingLine);
        }
      }

      // Nothing runs after validation; the delegate's work ends once validateMigration passes.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a19b665a57e4af4fa4e368d4b8dc674f", "fae9e2bfd163c55216498cad39c1951f");
    // configuration.name becomes the database file name; a null name gives an in-memory database
    // in SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation can be swapped
    // without touching this class. The file opens only when a readable or writable database is
    // first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * There are no FTS shadow tables and no views, so both maps are empty. The table names must
   * match the created tables exactly, or observers of a misnamed table are never notified.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info","pay_account","qr_code_seed","ads","poi","line");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so an exception leaves every table as it was rather
      // than partly cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `pay_account`");
      _db.execSQL("DELETE FROM `qr_code_seed`");
      _db.execSQL("DELETE FROM `ads`");
      _db.execSQL("DELETE FROM `poi`");
      _db.execSQL("DELETE FROM `line`");
      // Reaching this marks the transaction for commit; if any DELETE throws first, endTransaction
      // rolls back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the transaction is always closed even when a DELETE
      // fails.
      super.endTransaction();
      // The full checkpoint moves write-ahead log pages into the main file before VACUUM rebuilds
      // it. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already had one open, inTransaction
      // is still true after endTransaction, and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MapPoiDao mapPoiDao() {
    // The fast path reads the volatile field without locking, so after the first call returns no
    // thread takes the monitor again.
    if (_mapPoiDao != null) {
      return _mapPoiDao;
    } else {
      synchronized(this) {
        // The second null check inside the lock stops two threads that both missed the fast path
        // from each building their own MapPoiDao_Impl.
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
      // Every accessor locks the same monitor, this. A first call here can briefly wait on another
      // thread building a different DAO.
      synchronized(this) {
        if(_mapRouteDao == null) {
          // The DAO gets this database object, so it shares its open helper, transactions and
          // invalidation tracker.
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
          // Exactly one UserDao_Impl exists per database object once this line has run; later
          // calls return the same instance.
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
          // Built only on first use, like the others, so a process that never touches payment
          // accounts never constructs this DAO.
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
          // Same locking rule: the assignment happens inside the synchronized block and is
          // published through the volatile field.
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
          // Last of the six lazy DAOs. Returning from inside the lock ensures the caller gets the
          // instance that won the race, never a second copy.
          _adsDao = new AdsDao_Impl(this);
        }
        return _adsDao;
      }
    }
  }
}
