/*
 * Runtime-retained method annotation carrying the raw SQL to execute; value has no default, so
 * every use of the annotation must supply it.
 */
package jp.melvoza.kiiteyo.android.database.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SQL {
	/* 実際に実行する生SQLを設定します */
	String value();
}
