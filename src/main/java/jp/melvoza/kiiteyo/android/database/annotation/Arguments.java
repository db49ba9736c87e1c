/*
 * Runtime-retained method annotation holding an array of strings that describe a method's
 * arguments; @Inherited has no effect here, since Java applies it only to class annotations.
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
public @interface Arguments {
	/* 引数の表す内容を記述します */
    String[] value();
}
