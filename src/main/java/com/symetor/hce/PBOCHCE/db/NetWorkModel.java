package com.symetor.hce.PBOCHCE.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A value the TSM delivered for the UnionPay service: the DES key and IV that protect session keys
 * (type UNIONPAY_DESKEY), or the UnionPay certificate (type UNIONPAY_CERT, in NetWrokDESKEY). Missing values
 * read as empty.
 */
public class NetWorkModel {
	public byte[] NetWrokDESKEY = new byte[0];
	public byte[] VECTOR = new byte[0];

	public static NetWorkModel getUnionpayDesKey(Context ctx) {
		return load(ctx, "UNIONPAY_DESKEY");
	}

	public static NetWorkModel getUnionpayCert(Context ctx) {
		return load(ctx, "UNIONPAY_CERT");
	}

	private static NetWorkModel load(Context ctx, String type) {
		NetWorkModel model = new NetWorkModel();
		SQLiteDatabase db = new HceDatabase(ctx).getReadableDatabase();
		Cursor c = db.query("network", new String[] { "DESKEY", "VECTOR" }, "TYPE = ?", new String[] { type },
				null, null, null);
		try {
			if (c.moveToFirst()) {
				if (!c.isNull(0)) {
					model.NetWrokDESKEY = c.getBlob(0);
				}
				if (!c.isNull(1)) {
					model.VECTOR = c.getBlob(1);
				}
			}
		} finally {
			c.close();
			db.close();
		}
		return model;
	}
}
