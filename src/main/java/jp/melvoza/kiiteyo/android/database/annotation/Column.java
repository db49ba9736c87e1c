/*
 * Runtime-retained annotation for fields or methods that maps them to a database column, with
 * flags for auto-increment, not-null, primary key and whether the column really exists in the
 * database; isPersistent defaults to true and the other flags to false.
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
@Target({ElementType.FIELD,ElementType.METHOD})
public @interface Column {
	/* 自動インクリメントかどうかを設定します */
	boolean isAutoIncrement() default false;
	/* Not Nullかどうかを設定します */
    boolean isNotNull() default false;
	/* 実際にDBのカラムとして存在するかを設定します */
    boolean isPersistent() default true;
	/* 主キーかどうかを設定します */
    boolean isPrimaryKey() default false;
	/* DBに実際に設定されているカラム名を設定します */
    String name() default "";
}
