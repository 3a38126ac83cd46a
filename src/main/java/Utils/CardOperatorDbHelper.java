/*
 * Creates the local SQLite database for card operations, with an abtornalFile table and a
 * wristhistory table. onUpgrade adds wristhistory only to databases below schema version 3.
 */
package Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CardOperatorDbHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "cardoperator_db.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. A new table
     * must then be created both in onCreate and in a matching onUpgrade branch.
     */
    private final static int DB_VERSION = 3;

    public CardOperatorDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String abnormalFile = "create table abtornalFile(seqNo integer primary key autoincrement,primaryAccount varchar(30))";
        db.execSQL(abnormalFile);
        db.execSQL(wristHistoryTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases from version 2 or below lack wristhistory, while version 3 databases already
        // got it from onCreate. Running the plain CREATE TABLE again would fail, because the table
        // would already exist.
        if (oldVersion <= 2) {
            db.execSQL(wristHistoryTableSql);
        }
    }

    /**
     * This is an instance field, so it is assigned during construction. SQLiteOpenHelper calls
     * onCreate or onUpgrade only when the database is opened, which is later. Apart from the key,
     * address is the only NOT NULL column.
     */
    private final String wristHistoryTableSql = "CREATE TABLE wristhistory (" +
            "id    INTEGER    PRIMARY KEY AUTOINCREMENT," +
            "name  VARCHAR( 50 )," +
            "address   VARCHAR( 20 ) NOT NULL," +
            "wristtype VARCHAR( 10 )," +
            "   factory   VARCHAR( 20 )," +
            "seid  VARCHAR( 10 )," +
            "atr   VARCHAR( 20 )," +
            "col1  VARCHAR( 50 )," +
            "col2  VARCHAR( 50 )," +
            "col3  VARCHAR( 50 ))";

}
