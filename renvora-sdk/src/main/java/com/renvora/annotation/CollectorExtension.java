package com.renvora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers a class to a particular Collector-Extension provider.
 * Classes must use this annotation to be considered to be part of a
 * collector-extension provider. (I.e. classes <b>MUST NOT</b> be
 * provider classes unless they are annotated with the
 * <code>CollectorExtension</code> annotation)
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CollectorExtension {

	/**
	 * The name of this Collector-Extension Provider.
	 * This name must be <b>UNIQUE</b> among all
	 * names registered in RenvoRa.
	 */
	public String name();

	/**
	 * The name of the Provider class that CollectorExtensions should
	 * extend. If the provider extends CollectorExtension, the provider
	 * must be extended directly (i.e. all collections must use
	 * this type in their annotation) Otherwise, a provider will
	 * be utilized that implements the named class/interface.
	 * This should may result in multiple Extensions depending on the
	 * specificity of this value.
	 */
	public String provider();

	/**
	 * An optional description of this Collector-Extension Provider.
	 * Providing an explanation of a collector's behavior and
	 * depedancies is a generally a good idea to decrease user
	 * confusion when utilizing a collector.
	 */
	public String description() default "";
	
	/**
	 * All extensions will be scheduled to run by this
	 * interval. The semantics of the scheduling VARY
	 * subset to subset. If the value is less than or equal
	 * to zero, then the default value will be used, as
	 * specified in the providers
	 * {@link CollectorExtensionProvider#getDefaultCollectionIntervalSeconds()}
	 */
	public int defaultCollectionIntervalSeconds()
	default 0;
}
