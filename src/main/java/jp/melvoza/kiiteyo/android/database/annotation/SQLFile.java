/*
 * Runtime-retained method annotation giving the path of a file that holds raw SQL; unlike SQL,
 * value has a default, so the path may be omitted.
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
public @interface SQLFile {
	/* 実際に実行する生SQLを設定したファイルのパスを記述します */
	String value() default "";
}
