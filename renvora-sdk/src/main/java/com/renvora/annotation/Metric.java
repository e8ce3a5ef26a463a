package com.renvora.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This annotation <b>MUST</b> be applied to each field or method
 * that holds a metric to be collected in <b>MetricCollectors</b>.
 * Fields annotated with this <b>MUST</b> be of the types specified in
 * {@link #accetpableTypes} (generic types must be parameterized),
 * and must not be private.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Metric {

	/**
	 * The different ways to divide/organize collected metrics.
	 */
	public enum Category {
		/**
		 * Metrics that represent power usage should be in this
		 * category.
		 */
		Power("Power"),
		
		/**
		 * Metrics that represent utilization of a resource should
		 * be in this category. Metrics in this category are generally
		 * some sort of percentage.
		 */
		Utilization("Utilization"),
		
		/**
		 * Other metrics, or metrics that don't fall cleanly into
		 * one of the following categories.
		 */
		Other("Other"),
		
		/**
		 * Metrics that represent utilization of a resource should
		 * be in this category. Metrics in this category generally
		 * represent the total size or size available, or amount
		 * utilized of some resource (not as a percentage).
		 */
		Capacity("Capacity"),
		
		/**
		 * Metrics that represent some sort of performance 
		 * indicator for a resource (non-error, non-throughput)
		 * should be in this category.
		 */
		Performance("Performance"),
		
		/**
		 * Metrics that represent some level of errors should
		 * be in this category.
		 */
		Error("Error"),
		
		/**
		 * Metrics that represent total bytes moved, quantity
		 * of completed operations, or some other generic 
		 * indicator representing the volume of work done should
		 * be in this category.
		 */
		Throughput("Throughput"),
		
		/**
		 * Metrics that represent the rate of contention on the
		 * CPU, disk, network, etc. should be put into this category. 
		 */
		Contention("Contention");

		/**
		 * The human readable name of the category.
		 */
		public final String categoryName;
		
		/**
		 * Each constant passes its own identifier as its readable name, so categoryName equals
		 * name() for every constant here. The two are separate values, though: renaming a constant
		 * without changing its argument changes name() but not categoryName, and code that reads
		 * either one sees a different result.
		 */
		Category(String name) {
			this.categoryName = name;
		}
	}
	
	/**
	 * This represents the unique name of this metric. (remember, this
	 * must be unique within the <b>MetricData</b>) This name must
	 * only digits, letters (uppercase and lowercase), and underscores.
	 * The metric here will be used internally, so prefix with an 
	 * underscore to mark this as an internal metric. Also note, spaces
	 * are not allowed in metric names.
	 */
	public String name();
	
	/**
	 * This is the description of this metric. It should be the
	 * case that an informed user should't need to see the source
	 * for this description to make sense.
	 */
	public String description()
	default "";
	
	/**
	 * The category this metric belongs to. Categories help with
	 * visualization tools by helping to separate appropriate
	 * metrics into contexts appropriate for the kind of metric.
	 */
	public Category category();
	
	/**
	 * All fields annotated with {@link Metric} must be of
	 * one of the types in this list. If the type is generic, it
	 * must have the type paramters. (i.e.
	 * {@link MultiMetric} with output parameterized as
	 * one of the types below).
	 */
	public static final List<Class<?>> accetpableTypes
	= Collections.unmodifiableList(Arrays.asList(
			Double.class,
			Float.class,
			Long.class,
			Integer.class,
			Short.class,
			Byte.class,
			String.class));
}
