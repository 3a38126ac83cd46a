/*
 * Keeps one shared instance that opens two SQLite files in the app files directory, creating them
 * on first use: ccb_db.db holds the config tables and ccbapp.db holds applicationInfo. The first
 * openDatabases call opens or creates both files and adds any tables that sqlite_master shows are
 * missing. Later calls reopen the existing files read-write and replace the stored handles.
 * BankDao reads the handles through getConfigDb and getAppDb after each openDatabases.
 */
package Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 概括：实现对数据库文件的管理
 * 
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static String ccbDbName = "ccb_db.db";
	private static String appDbName = "ccbapp.db";

	SQLiteDatabase configDb;
	SQLiteDatabase appDb;
	/**
	 * Cleared after the first full open-and-create pass. An exception during that pass leaves it
	 * true, so the next call tries creation again.
	 */
	private boolean firstRun = true;
	Context context;

	private DatabaseManager(Context context) {
		this.context = context;
	}

	// 单例模式实现，保证持有的是一个Databasemanager实例
	public static DatabaseManager getInstance() {
		// Created lazily with AppConfig.appContext, which must be set before the first call. The
		// context is kept, but the open methods read AppConfig.appContext directly.
		if (instance == null) {
			instance = new DatabaseManager(AppConfig.appContext);
		}
		return instance;
	}

	/**
	 * Failures are logged and swallowed, so callers cannot tell whether the handles were opened.
	 */
	public void openDatabases() {
		try {
			LogHelper.AppLog.info("数据库连接");
			if (firstRun) {
				openConfigDb(ccbDbName);
				prepareAppDb(appDbName);
				firstRun = false;
			} else {
				// OPEN_READWRITE does not create the file, so a missing file throws here and is
				// only logged, and the earlier handle stays in place.
				configDb = SQLiteDatabase.openDatabase(AppConfig.appContext.getFilesDir()
						+ File.separator + DatabaseManager.ccbDbName, null, SQLiteDatabase.OPEN_READWRITE);
				appDb = SQLiteDatabase.openDatabase(AppConfig.appContext.getFilesDir()
						+ File.separator + appDbName, null, SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (Exception e) {
			LogHelper.AppLog.info("数据库连接失败");
			LogHelper.AppLog.error(e.toString());
		}
	}

	@SuppressLint("NewApi")
	private String getDefaultPath(Context context) {
		String path = "";
		
		return path;
	}

	/**
	 * 应用数据库
	 * 
	 * @param name
	 */
	private void prepareAppDb(String name) {
		Cursor cursor;
		LogHelper.AppLog.info("GlobalInfo.appContext == null" + AppConfig.appContext);
		// Opens or creates the file, then checks sqlite_master for an applicationInfo table and
		// builds it, with its two fixed rows, only when it is absent.
		appDb = SQLiteDatabase.openOrCreateDatabase(
				AppConfig.appContext.getFilesDir() + File.separator + name, null);
		cursor = appDb.query("sqlite_master", new String[] { "name" },
				"type=? and name='applicationInfo'", new String[] { "table" },
				null, null, null);
		if (cursor == null || !cursor.moveToNext()) {
			createApplicationTable(appDb);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 新建表结构
	 * 
	 * @param sqLiteDatabase
	 */
	private void createApplicationTable(SQLiteDatabase sqLiteDatabase) {
		try {
			// Creation runs in a transaction, and endTransaction in finally commits only if
			// setTransactionSuccessful was reached.
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase
					.execSQL("create table applicationInfo (id string primary key,idx1 string,idx2 string,idx3 string,"
							+ "name string,tips string, areacode string,type string,image1 string,image2 string,image3 string,image4 string,beiShu string, "
							+ "onceLeastLimit string, onceMaxLimit string,totalLimit string)");
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			// Called from finally, so the fixed rows are attempted after the transaction ends even
			// when creation threw. They go into the appDb field, which is the same database that
			// prepareAppDb passed in.
			insertTestData();
		}
	}

	/**
	 * 插入测试数据
	 */
	private void insertTestData() {
		// 粤通卡
		try {
			// Each insert supplies all sixteen columns in table order. If the second insert fails,
			// the failure is logged and the first row stays.
			appDb.execSQL("insert into applicationInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { "2", "005A0001000E00A40000023F0002000A00B095000003000E00A4000002100104000A805C00020405000A00B0950000", "00A404000BD1564D69666172655F475A",
							"","粤通卡", "暂无提示", "5800", "100001","yuetongka1","yuetongka2","yuetongka3","","100","100","1000","30000"});
			// 湘通卡
			appDb.execSQL("insert into applicationInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new String[] { "3", "00360001000E00A4000002100102000A00B095002B03000A805C000204", "" ,
							"","湘通卡", "暂无提示", "5500", "100002","xiangtongka1","","","","100","100","","50000"});
		} catch (Exception e) {
			LogHelper.AppLog.info("插入测试数据异常");
			e.printStackTrace();
		}
	}

	public void openConfigDb(String name) {
		Cursor cursor;
		// Checks for configure and branch separately, so a file that holds configure without
		// branch still gets a branch table.
		configDb = SQLiteDatabase.openOrCreateDatabase(AppConfig.appContext.getFilesDir()
				+ File.separator + name, null);
		cursor = configDb.query("sqlite_master", new String[] { "name" },
				"type=? and name='configure'", new String[] { "table" }, null,
				null, null);
		if (cursor == null || !cursor.moveToNext()) {
			// createConfigTables also creates branch, so in a new file the second check below
			// finds it and skips createBranchTable.
			createConfigTables(configDb);
		}
		if (cursor != null) {
			cursor.close();
		}
		cursor = configDb.query("sqlite_master", new String[] { "name" },
				"type=? and name='branch'", new String[] { "table" }, null,
				null, null);
		if (cursor == null || !cursor.moveToNext()) {
			createBranchTable(configDb);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void testSdcardFile() {
		try {
			String testFilePath = Environment.getExternalStorageDirectory()
					.getCanonicalFile()
					+ File.separator
					+ "SD_Test.txt";
			testFilePath = testFilePath.trim();

			File testFile = new File(testFilePath);
			if (!testFile.exists()) {
				testFile.createNewFile();
				LogHelper.AppLog.error("路径 ： " + testFilePath);
				RandomAccessFile rf = new RandomAccessFile(testFile, "rw");
				rf.seek(testFile.length());
				rf.write("测试哦".getBytes());
				rf.close();
			}
			LogHelper.AppLog.error("测试路径 ： " + testFilePath);

			FileInputStream mFileInputStream = new FileInputStream(testFile);

			byte[] buffer = new byte[1024];
			int len = 0;
			StringBuilder sb = new StringBuilder("");
			while ((len = mFileInputStream.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, len));
			}
			mFileInputStream.close();
			LogHelper.AppLog.error("读出数据为： " + sb.toString());

		} catch (Exception e) {
			LogHelper.AppLog.error(e.toString());
		}

	}

	private void testSumaFile() {
		try {
			String testFilePath = StorageLocator.findMpayPath() + File.separator
					+ "SDSuma_Test.txt";
			testFilePath = testFilePath.trim();

			File testFile = new File(testFilePath);
			if (!testFile.exists()) {
				LogHelper.AppLog.error("无法找到文件： " + testFilePath);
				testFile.createNewFile();
				LogHelper.AppLog.error("路径 ： " + testFilePath);
				RandomAccessFile rf = new RandomAccessFile(testFile, "rw");
				rf.seek(testFile.length());
				rf.write("testing sumavision".getBytes());
				rf.close();
			}
			LogHelper.AppLog.error("测试路径 ： " + testFilePath);

			FileInputStream mFileInputStream = new FileInputStream(testFile);

			byte[] buffer = new byte[1024];
			int len = 0;
			StringBuilder sb = new StringBuilder("");
			while ((len = mFileInputStream.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, len));
			}
			mFileInputStream.close();
			LogHelper.AppLog.error("读出数据为： " + sb.toString());

		} catch (Exception e) {
			LogHelper.AppLog.error(e.toString());
		}

	}

	/**
	 * 创建配置表
	 * 
	 * @param sqLiteDatabase
	 */
	public void createConfigTables(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase
					.execSQL("create table configure (type string primary key,value string)");
			sqLiteDatabase
					.execSQL("create table nickname (cardno string primary key,nickname nvarchar)");
			sqLiteDatabase
					.execSQL("create table branch( cardno string primary key, branchid string)");
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * 创建机构表
	 * 
	 * @param sqLiteDatabase
	 */
	public void createBranchTable(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase
					.execSQL("create table branch( cardno string primary key, branchid string)");
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogHelper.AppLog.error(e.toString());
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * May be null if the open pass failed before assigning it.
	 */
	public SQLiteDatabase getConfigDb() {
		return configDb;
	}

	public SQLiteDatabase getAppDb() {
		return appDb;
	}

}
