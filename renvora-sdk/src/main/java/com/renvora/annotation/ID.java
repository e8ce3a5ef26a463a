package com.renvora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation <b>MUST</b> be applied to at least one field
 * of a CollectedObject class in order for objects of it's type
 * to be collected by the RenvoRa.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ID {
	/**
	 * A string that can be used to relate an id-field
	 * to an external system. For example, AWS resources
	 * would have several id-fields, each would be be named
	 * corresponding to the Cloudwatch dimension of a metric
	 * that was related to that object.
	 */
	public String value() default "";
}
