package com.prirofen.tuzimsg.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 普通属性注解
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

	/**字段名*/
   	String column() default "";
   	/**字段默认值*/
   	String defaultValue() default "";
}
