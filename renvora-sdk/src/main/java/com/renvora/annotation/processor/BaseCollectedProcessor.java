/*
 * Checks, at compile time, each concrete subclass of a chosen superclass and reports rule breaks
 * as compiler errors through the Messager instead of throwing. process(RoundEnvironment) gathers
 * the concrete subclasses found in the round and passes each to process(TypeElement). That method
 * checks that property fields are not primitive, and that metric fields and metric methods use an
 * accepted declared type. Subclasses override process(TypeElement) to add their own checks and
 * then call super. Each error is tied to the offending element, and checking goes on afterwards,
 * so one compile reports every problem in a class.
 */
package com.renvora.annotation.processor;

import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.tools.Diagnostic;

/**
 * An Annotation Processor that assess a specialized
 * {@link CollectedObject} object to ensure that
 * it follows the rules needed for the object to be
 * correctly mapped to the RenvoRa.
 */
public class BaseCollectedProcessor extends BaseCompileTimeProcessor {
	
	/**
	 * The string representation of the object type represented by the
	 * collected object. Ex: "Component" or "Object"
	 */
	protected final String name;

	/**
	 * The plural form of <code>name</code>. Ex: "Components" or "Objects"
	 */
	protected final String pluralName;
	
	/**
	 * name appears only in error messages, and pluralName just appends "s", so "Component" becomes
	 * "Components".
	 */
	public BaseCollectedProcessor(Class<?> limitSuperClass, String name, ProcessingEnvironment processingEnv) {
		super(limitSuperClass, processingEnv);
		this.name = name;
		this.pluralName = this.name + "s";
	}
	
	
	protected void process(TypeElement e) {
		
		// Property and StandardProperty fields are gathered from this class and its superclasses,
		// stopping at the limit superclass; only primitive types are rejected, so any reference
		// type passes.
		List<VariableElement> propertyFields = getPropertyFields(e);
		for(VariableElement field : propertyFields) {
			if(validatePropertyType(field) == false) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
						"Properties of Collected " + pluralName + " are required to " + 
								"be of non-primative types: The field " + 
								field.getSimpleName() + " in class: " + 
								e.getSimpleName() + " doesn't " + 
								"meet those qualifications", field);
			}
		}
		
		List<VariableElement> metricsFields = getMetricsFields(e);
		for(VariableElement field : metricsFields) {
			// A primitive or array type is not a DeclaredType, so the instanceof test reports it
			// before the cast; the short-circuit || keeps the cast from throwing on such types.
			if(!(field.asType() instanceof DeclaredType)
					|| validateMetricType((DeclaredType)field.asType()) == false) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
						"Metric fields of Collected " + pluralName + 
						" are required to " + 
								"be of one of the following non-primative types: " +
								"Double, Float, Long, Int, Shrort, Byte, String, " + 
								"or a MultiMetric with one of the previous types " + 
								"as a type parameter. " + 
								"The field " + 
								field.getSimpleName() + " in class: " + 
								e.getSimpleName() + " doesn't " + 
								"meet those qualifications", field);
			}
		}
		
		List<ExecutableElement> metricsMethods = getMetricsMethods(e);
		for(ExecutableElement method : metricsMethods) {
			// Each method gets two independent checks, so one with parameters and a bad return
			// type is reported twice.
			if(method.getParameters() != null && method.getParameters().isEmpty() == false) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
						"Methods that return metrics in Collected " + pluralName + 
						" are required to have no input " + "parameters. " + 
								"The method " +
								method.getSimpleName() + " " +
								"in class: " + 
								e.getSimpleName() + " doesn't " +
								"meet that qualification", method);
			}
			
			// A void return is not a DeclaredType, so a void method marked Metric is reported
			// here.
			if(!(method.getReturnType() instanceof DeclaredType)
					|| validateMetricType((DeclaredType)method.getReturnType()) == false) {
				processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
						"Metrics of Collected " + pluralName + 
						" are required to " + 
								"be of one of the following non-primative types: " +
								"Double, Float, Long, Int, Shrort, Byte, String, " + 
								"or a MultiMetric with one of the previous types " + 
								"as a type parameter. " + 
								"The method " + 
								method.getSimpleName() + " in class: " + 
								e.getSimpleName() + " doesn't " + 
								"meet those qualifications", method);
			}
		}
	}
	
	/**
	 * Dispatches through the overridable process(TypeElement), so subclass checks run before the
	 * shared ones for each class found.
	 */
	public void process(RoundEnvironment roundEnv) {
		for(TypeElement e : getExtensionsOfSuperClass(roundEnv)) {
			process(e);
		}
	}
}
