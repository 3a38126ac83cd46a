/*
 * A runtime annotation whose boolean marks a table class or field as encrypted or not, readable
 * through reflection.
 */
package com.symetor.framework.database.liteormsource.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface IsEncrypt {
	boolean value();
}
