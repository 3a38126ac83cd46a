package com.symetor.framework.database.liteormsource.db.enums;

/** Who assigns a primary key: the caller sets it before insert. */
public enum AssignType {
	BY_MYSELF
}
