package com.symetor.common.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A cursor over the framework's local tables. */
public class CcbCursor extends CursorWrapper {
	public CcbCursor(Cursor cursor) {
		super(cursor);
	}
}
