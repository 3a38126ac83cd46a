/*
 * Reads and writes two databases taken from the DatabaseManager singleton: the config database
 * with the configure, nickname and branch tables, and the application database with the
 * applicationInfo table. Keys and values in the config tables go through encryptField before they
 * are stored or used in a where clause, and values read back go through decryptField. Lookups
 * therefore match only when encrypting the same text gives the same hex each time. applicationInfo
 * rows are stored and queried as plain text. Each save method first queries for the key and closes
 * the cursor, then updates an existing row or inserts a new one.
 */
package Utils;

import CCB.NETBANK.SAFE.eSafeLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symetor.bean.HangYeAppInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/***
 * 
 * 概括：相关数据库表的操作，数据存储的地方，如存个人已经申请的各个行业应用。
 * 
 **/
public class BankDao {

	/**
	 * These handles are copied from the singleton when this object is built. A later BankDao
	 * reopens the singleton's handles but does not replace the ones held here.
	 */
	SQLiteDatabase configDb;
	SQLiteDatabase appDb;
	/**
	 * When false, encryptField and decryptField return their input unchanged, although the cipher
	 * still runs; when true, they return the cipher result.
	 */
	public boolean autoDecrypt = true;
	eSafeLib safeLib;

	/**
	 * Each construction calls openDatabases. The singleton's first call creates the files and
	 * tables, and later calls reopen both files read-write. AppConfig.appContext must already be
	 * set.
	 */
	public BankDao() {
		DatabaseManager instance = DatabaseManager.getInstance();
		instance.openDatabases();
		configDb = instance.getConfigDb();
		appDb = instance.getAppDb();
		safeLib = new eSafeLib(AppConfig.appContext);
	}

	public BankDao(Context context, eSafeLib safeLib) {
		DatabaseManager instance = DatabaseManager.getInstance();
		instance.openDatabases();
		configDb = instance.getConfigDb();
		appDb = instance.getAppDb();
		this.safeLib = safeLib;
	}

	/**
	 * Closes only the two handles this object took; by this point the singleton may hold newer
	 * handles that were opened for another BankDao.
	 */
	public void closeDatabases() {
		LogHelper.AppLog.info("关闭数据库");
		if (configDb != null) {
			configDb.close();
		}
		if (appDb != null) {
			appDb.close();
		}

	}

	// 加密字段并转为十六进制字符串
	public String encryptField(String field) {
		// Stays empty if the cipher throws, so a failure gives an empty string rather than an
		// exception.
		String encrypt = "";
		try {
			// The encrypted bytes become upper-case hex, which is the form stored in the config
			// tables and compared against them.
			encrypt = HexUtils.bytesToHexUpper(AesCipher.getInstance().encryptString(field));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return autoDecrypt ? encrypt : field;
	}

	// 将十六进制字符串解密为字段
	public String decryptField(String field) {
		String decrypt = "";
		// Expects the upper-case hex written by encryptField, and the decrypted bytes are read as
		// GBK text. Any cipher or charset error leaves the result as an empty string.
		byte[] encodrypted = HexUtils.hexStringToBytes(field);

		try {
			decrypt = new String(AesCipher.getInstance().decrypt(encodrypted),
					"GBK");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return autoDecrypt ? decrypt : field;
	}

	public long saveNickname(String cardno, String nickname) throws Exception {
		ContentValues values = new ContentValues();
		values.put("cardno", encryptField(cardno));
		values.put("nickname", encryptField(nickname));

		// Returns the new row id, or -1 if the insert fails, for example when the encrypted card
		// number already exists as the primary key.
		return configDb.insert("nickname", null, values);
	}

	public int deleteNickname(String cardno) throws Exception {
		String[] whereArgs = { encryptField(cardno) };
		return configDb.delete("nickname", "cardno=?", whereArgs);
	}

	public long saveOrUpdateNickname(String cardno, String nickname)
			throws Exception {
		// Returns the updated row count for an existing card, the insert row id for a new one, or
		// 0 if any exception is caught, including one from saveNickname.
		long temp = 0;
		try {
			Cursor cursor = queryNickname(cardno);
			boolean exists = cursor != null && cursor.moveToNext();
			if (cursor != null) cursor.close();
			if (exists) {
				ContentValues values = new ContentValues();
				values.put("nickname", encryptField(nickname));
				String[] whereArgs = { encryptField(cardno) };
				temp = configDb.update("nickname", values, "cardno=?", whereArgs);
			} else
				return saveNickname(cardno, nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;

	}

	/**
	 * The caller owns the returned cursor and must close it; it holds the nickname column still
	 * encrypted.
	 */
	public Cursor queryNickname(String cardno) throws Exception {
		String[] mWhereColumn = new String[]{ "nickname" };
		String[] whereArgs = { encryptField(cardno) };
		return configDb.query("nickname", mWhereColumn, "cardno=?", whereArgs, null, null, null);
	}

	public long insertConfig(String type, String value) throws Exception {
		ContentValues values = new ContentValues();
		values.put("type", encryptField(type));
		values.put("value", encryptField(value));

		return configDb.insert("configure", null, values);
	}

	public int deleteConfig(String type) throws Exception {
		String[] whereArgs = { encryptField(type) };
		return configDb.delete("configure", "type=?", whereArgs);
	}

	/**
	 * Works as an upsert for a config key. If the key exists, only value is rewritten; otherwise
	 * insertConfig adds the row. Returns the updated row count or the new row id.
	 */
	public long saveConfig(String type, String value) throws Exception {
		Cursor cursor = queryConfig(type);
		boolean exists = cursor != null && cursor.moveToNext();
		if (cursor != null) cursor.close();
		if (exists) {
			ContentValues values = new ContentValues();
			values.put("value", encryptField(value));

			String[] whereArgs = { encryptField(type) };

			return configDb.update("configure", values, "type=?", whereArgs);
		} else
			return insertConfig(type, value);
	}

	public Cursor queryConfig(String type) throws Exception {
		String[] mWhereColumn = new String[]{"type", "value"};
		String[] whereArgs = {encryptField(type)};
		return configDb.query("configure", mWhereColumn, "type=?", whereArgs, null, null, null);
	}

	/**
	 * True when a configure row exists under the encrypted key PWD_TYPE; a query that throws
	 * counts as absent.
	 */
	public boolean hasPasswordConfig() {
		Cursor cursor = null;
		try {
			cursor = queryConfig("PWD_TYPE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean exists = cursor != null && cursor.moveToNext();
		if (cursor != null) cursor.close();
		return exists;
	}
    /**
     * 根据银行卡号修改机构号表中的机构号，
     * @param cardNumber
     */
	public void saveBranchId(String cardNumber, String branchId) {
		String[] mWhereColumn = new String[]{"branchid"};
		Cursor cursor;
		try {
			// If the query throws, the method logs the error and returns without writing anything.
			cursor = configDb.query("branch", mWhereColumn, "cardno = ?", new String[]{encryptField(cardNumber)}, null, null, null);
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
			return;
		}
		boolean exists = cursor != null && cursor.moveToNext();
		if (cursor != null) cursor.close();
		if (exists) {
			ContentValues values = new ContentValues();
			values.put("branchid", encryptField(branchId));
			String[] whereArg = new String[]{encryptField(cardNumber)};
			configDb.update("branch", values, "cardno = ?", whereArg);
		} else {
			ContentValues values = new ContentValues();
			values.put("cardno", encryptField(cardNumber));
			values.put("branchid", encryptField(branchId));
			configDb.insert("branch", null, values);
		}
		LogHelper.AppLog.info("更新机构号: " + cardNumber + "   更新为：" + branchId);
	}
    /**
     * 从机构表中查询机构号
     */
	public String getBranchId(String cardNumber) {
		String[] mWhereColumn = new String[]{"branchid"};
		Cursor cursor = null;
		// Stays empty when no row matches. An exception also leads to an empty string, and the
		// finally block closes the cursor on every path.
		String branchID = "";
		try {
			cursor = configDb.query("branch", mWhereColumn, "cardno = ?", new String[]{encryptField(cardNumber)}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				branchID = decryptField(cursor.getString(0));

			}
			return branchID;
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return "";
	}
    /**
     * 删除卡号以及对应的机构号
     * @param cardNumber
     */
	public void deleteBranchId(String cardNumber) {
		configDb.delete("branch", "cardno = ?", new String[]{encryptField(cardNumber)});
		LogHelper.AppLog.info("删除 ：" + cardNumber + "   对应的机构号");
	}

	/**
	 * Returns null only when the query itself throws; an empty table gives an empty list.
	 */
	public ArrayList<HangYeAppInfo> listApplications() {
		Cursor cursor = null;
		try {
			cursor = appDb.rawQuery("select * from applicationInfo", null);
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
		}
		ArrayList<HangYeAppInfo> tempApplication = new ArrayList<HangYeAppInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				  // Columns are read by position, which relies on select * returning the order
				  // declared in createApplicationTable: 0 id, 1 to 3 idx1 to idx3, 4 name, 5 tips,
				  // 6 areacode, 7 type, 8 to 11 image1 to image4, 12 beiShu, and 13 to 15 the
				  // three limit columns.
				  tempApplication.add(new HangYeAppInfo(
						  cursor.getString(4), cursor.getString(6), cursor.getString(5),
				          cursor.getString(7), cursor.getString(1), cursor.getString(2), cursor.getString(3),
				          cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
				          cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(0)));
			}
			cursor.close();
			return tempApplication;
		}
		return null;
	}
    //获取数据库指定ID的idx1
	public String getApplicationIdx1(String id) {
		String[] mWhereColumn = new String[]{"idx1"};
		Cursor cursor = null;
		try {
			// Looks up by plain id and returns an empty string when no row matches or the query
			// throws; saveApplication treats that empty string as a missing row.
			cursor = appDb.query("applicationInfo", mWhereColumn, "id = ?", new String[]{id}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				String idx1 = cursor.getString(0);
				return idx1;
			}
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return "";
	}
    //获取数据库指定ID的idx2
	public String getApplicationIdx2(String id) {
		String[] mWhereColumn = new String[]{"idx2"};
		Cursor cursor = null;
		try {
			// Same lookup as getApplicationIdx1 but for idx2, with the same empty-string result on
			// a miss.
			cursor = appDb.query("applicationInfo", mWhereColumn, "id = ?", new String[]{id}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				String idx2 = cursor.getString(0);
				return idx2;
			}
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return "";
	}
    //获取数据库指定ID的idx3
	public String getApplicationIdx3(String id) {
		String[] mWhereColumn = new String[]{"idx3"};
		Cursor cursor = null;
		try {
			cursor = appDb.query("applicationInfo", mWhereColumn, "id = ?", new String[]{id}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				String idx3 = cursor.getString(0);
				return idx3;
			}
		} catch (Exception e) {
			LogHelper.AppLog.info(e.toString());
		} finally {
			if (cursor != null) cursor.close();
		}
		return "";
	}

    /**
     * 插入一条数据
     */
	public void insertApplication(String id, String idx1, String idx2,
								  String idx3, String name, String tips, String areacode, String type,
			String image1,String image2,String image3,String image4,String beiShu, String onceLeastLimit, String onceMaxLimit, String totalLimit) {
		// Values are stored as given, without encryptField, unlike the config tables.
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("idx1", idx1);
		values.put("idx2", idx2);
		values.put("idx3", idx3);
		values.put("name", name);
		values.put("tips", tips);
		values.put("areacode", areacode);
		values.put("type", type);
		values.put("image1", image1);
		values.put("image2", image2);
		values.put("image3", image3);
		values.put("image4", image4);
		values.put("beiShu", beiShu);
		values.put("onceLeastLimit", onceLeastLimit);
		values.put("onceMaxLimit", onceMaxLimit);
		values.put("totalLimit", totalLimit);
		// Because id is the primary key, a second insert with the same id fails and the table
		// keeps the first row.
		appDb.insert("applicationInfo", null, values);
	}

    //保存一个指定数据集合（在没有对应的ID存在时进行插入调用insert方法，在存在的情况下进行更新）

	public void saveApplication(String id, String idx1, String idx2,
			String idx3, String name, String tips, String areacode, String type) {
		// An empty idx1 is taken to mean there is no row for this id. A new row gets empty strings
		// for the image, beiShu and limit columns.
		String idx_temp = getApplicationIdx1(id);
		if (idx_temp.equals("")) {
			insertApplication(id, idx1, idx2, idx3, name, tips, areacode, type,
					"", "","","","","","","");
		} else {
			// The update branch leaves image1 to image4, beiShu and the three limit columns as
			// they were.
			ContentValues values = new ContentValues();
			values.put("idx1", idx1);
			values.put("idx2", idx2);
			values.put("idx3", idx3);
			values.put("name", name);
			values.put("tips", tips);
			values.put("areacode", areacode);
			values.put("type", type);
			String[] whereArg = new String[]{id};
			appDb.update("applicationInfo", values, "id = ?", whereArg);
		}
	}
    //根据id删除applicationInfo表中对应的一行数据

	public void deleteApplication(String id) {
		String[] whereArg = new String[]{id};
		appDb.delete("applicationInfo", "id =?", whereArg);
	}

}
