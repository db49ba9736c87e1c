/*
 * Runtime-retained class annotation naming the database table an entity maps to; being @Inherited,
 * subclasses of an annotated class report it too.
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
@Target({ElementType.TYPE})
public @interface Table {
	/* DBに実際に設定されているテーブル名です */
    String name() default "";
}
