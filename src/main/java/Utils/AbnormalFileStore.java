/*
 * Records primary account strings in the abtornalFile table through CardOperatorDbHelper and
 * reports whether a given account, or any account, has been recorded. Each method opens its own
 * writable database handle and closes it before returning, so no connection is kept between calls.
 */
package Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 异常文件储存类
 *
 * 
 */
public class AbnormalFileStore {
	
	private CardOperatorDbHelper dbHelper;
	
	public AbnormalFileStore(Context context) {
		this.dbHelper = new CardOperatorDbHelper(context); 
	}
	
    /** 向abtornalFile表中添加一条主账号记录
     * @param primaryAccount 
     */
    public void insertPrimaryAccount(String primaryAccount){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();		
		ContentValues cv = new ContentValues();
		cv.put("primaryAccount", primaryAccount);
		db.insert("abtornalFile", null, cv);
		db.close();
    }
    
    /**
	 * 判断主账号是否已经存储
	 * @param primaryAccount 主账号
	 * @return 若数据库中已存在primaryAccount，返回true
	 */
	public boolean isPrimaryAccountStored(String primaryAccount){
		boolean isStored = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();	
		Cursor cursor = db.rawQuery("select  primaryAccount  from abtornalFile  where  primaryAccount=?",
		                             new String[]{primaryAccount});
		// Only the first matching row is read, and the equals check repeats the SQL comparison on
		// the returned string.
		if(cursor.moveToFirst()){
			String temp = cursor.getString(0);
			if(primaryAccount.equals(temp)){
				isStored = true;
			}
		}
		cursor.close();
		db.close();
		return isStored;
	}
	
	public boolean hasAbnormalFiles(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();	
		Cursor cursor = db.rawQuery("select  primaryAccount  from abtornalFile ",null);
		// Any row in the table makes this true, whatever its account value.
		boolean hasFiles = cursor.getCount() != 0;
		cursor.close();
		db.close();
		return hasFiles;
	}
}
