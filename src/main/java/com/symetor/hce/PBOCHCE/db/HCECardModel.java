/*
 * Reads and writes HCE card rows in the card table of HceDatabase. The static queries open a
 * readable database, copy each matching row into a new model, and close the cursor and database
 * before returning, so the models hold no open resources. saveAtc writes back only the ATC column,
 * matched by TOKEN, so a caller changes ATC on a model and then saves it.
 */
package com.symetor.hce.PBOCHCE.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** One HCE soft card: its token, AID, PAN, kind (01 debit, 02 credit), card data and cryptogram key. */
public class HCECardModel {
	public String TOKEN;
	public String AID;
	public String CARDNO_5A;
	public String CARDKIND;
	public String TRACK2_57;
	public String PANSEQ_5F34;
	public String AIP_82;
	public String IAD_9F10;
	public String PDOL_9F38;
	/**
	 * The application transaction counter, read with getInt and written back by saveAtc.
	 */
	public int ATC;
	public String ACKEY;

	public static List<HCECardModel> getAllCardList(Context ctx) {
		// A null selection and null arguments select every row; an empty table gives an empty
		// list, never null.
		return query(ctx, null, null);
	}

	/** The card of a payment token, or null. */
	public static HCECardModel getCardByToken(Context ctx, String token) {
		List<HCECardModel> list = query(ctx, "TOKEN = ?", new String[] { token });
		// If several rows share the token, only the first row the cursor returns is used.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Stores the card's application transaction counter. */
	public void saveAtc(Context ctx) {
		SQLiteDatabase db = new HceDatabase(ctx).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("ATC", ATC);
			// If no row has this TOKEN, zero rows are updated and no error is raised; the other
			// columns are left as they were.
			db.update("card", values, "TOKEN = ?", new String[] { TOKEN });
		} finally {
			db.close();
		}
	}

	private static List<HCECardModel> query(Context ctx, String where, String[] args) {
		List<HCECardModel> list = new ArrayList<HCECardModel>();
		SQLiteDatabase db = new HceDatabase(ctx).getReadableDatabase();
		Cursor c = db.query("card", null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				HCECardModel m = new HCECardModel();
				m.TOKEN = c.getString(c.getColumnIndex("TOKEN"));
				m.AID = c.getString(c.getColumnIndex("AID"));
				m.CARDNO_5A = c.getString(c.getColumnIndex("CARDNO_5A"));
				m.CARDKIND = c.getString(c.getColumnIndex("CARDKIND"));
				m.TRACK2_57 = c.getString(c.getColumnIndex("TRACK2_57"));
				m.PANSEQ_5F34 = c.getString(c.getColumnIndex("PANSEQ_5F34"));
				m.AIP_82 = c.getString(c.getColumnIndex("AIP_82"));
				m.IAD_9F10 = c.getString(c.getColumnIndex("IAD_9F10"));
				m.PDOL_9F38 = c.getString(c.getColumnIndex("PDOL_9F38"));
				m.ATC = c.getInt(c.getColumnIndex("ATC"));
				m.ACKEY = c.getString(c.getColumnIndex("ACKEY"));
				list.add(m);
			}
		} finally {
			// These closes sit in finally, so a failure while copying a row still releases the
			// cursor and the database.
			c.close();
			db.close();
		}
		return list;
	}
}
