package com.symetor.hce.PBOCHCE.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The HCE store: the soft cards the TSM personalised (table card) and the keys and certificate the TSM
 * delivered for the UnionPay service (table network).
 */
public class HceDatabase extends SQLiteOpenHelper {
	public static final String NAME = "hce.db";

	public HceDatabase(Context context) {
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE card (TOKEN TEXT PRIMARY KEY, AID TEXT, CARDNO_5A TEXT, CARDKIND TEXT, "
				+ "TRACK2_57 TEXT, PANSEQ_5F34 TEXT, AIP_82 TEXT, IAD_9F10 TEXT, PDOL_9F38 TEXT, ATC INTEGER, "
				+ "ACKEY TEXT)");
		db.execSQL("CREATE TABLE network (TYPE TEXT PRIMARY KEY, DESKEY BLOB, VECTOR BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
