/*
 * Marks a collection field on the "one" side; the required manyColumn gives the matching field
 * name in the many-side class.
 */
package com.prirofen.tuzimsg.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *一对多配置类
 *配置方法：在一方字段属性上面写上@OneToMany(manyColumn="多方多对一的字段名"), <br />
 *例：@OneToMany(manyColumn="classid"),多方的类Student中也有一个classid字段属性.
 *<br />
 */
@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	String manyColumn();
}
