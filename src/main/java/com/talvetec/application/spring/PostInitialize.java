/*
 * Method annotation kept at runtime so reflection can read it, with an integer order attribute
 * that is zero unless given.
 */
package com.talvetec.application.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
@Inherited
public @interface PostInitialize {
	int order() default 0;
}
