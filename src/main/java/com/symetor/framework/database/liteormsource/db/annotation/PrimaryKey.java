package com.symetor.framework.database.liteormsource.db.annotation;

import com.symetor.framework.database.liteormsource.db.enums.AssignType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The table's key; the AssignType says who assigns it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	AssignType value();
}
