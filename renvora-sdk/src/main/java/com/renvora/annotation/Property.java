package com.renvora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation <b>MAY</b> be applied to any field
 * that corresponds to a property of the collected object which
 * can be stored in the RenvoRa. Fields annotated with
 * this <b>MUST NOT</b> be of primitive types, but need not
 * be any other particular type. Note that the value of any
 * property for an individual resource <b>MUST NOT</b> change.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
	/**
	 * The name of the property. This name must obey
	 * the following rules: <BR> <OL>
	 * <LI>Not contain any spaces</LI>
	 * <BR>
	 * <LI>The first character must be a letter (upper or lowercase);
	 * however, the remaining characters may contain characters
	 * from any language. Full word characters only. Regex:
	 * <code>^\\p{L}\\w*$</code> </LI>
	 * <LI> Not be one of the reserved keywords. </LI>
	 * <LI> Be <b>UNIQUE</b> among properties
	 * <b>FOR THE RESOURCE TYPE</b> </LI> </OL> <BR>
	 */
	public String value() default "";
}
