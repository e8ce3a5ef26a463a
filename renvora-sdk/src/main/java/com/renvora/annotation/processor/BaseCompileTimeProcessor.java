package com.renvora.annotation.processor;

import com.renvora.annotation.ID;
import com.renvora.annotation.Metric;
import com.renvora.annotation.Property;
import com.renvora.annotation.StandardProperty;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.MultiMetric;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

/**
 * A BaseClass that can be extended to provide compile time processing
 * of classes. The start-point of the processing begins processing with
 * classes that extend some super-class. Only classes that are concrete
 * implementations of the superclass are processed.
 */
public abstract class BaseCompileTimeProcessor {

	/**
	 * The super class of the classes that this processing is to be aimed at.
	 * (i.e. CollectedComponents)
	 */
	protected final Class<?> superClass;
	
	/**
	 * The type element to the super class that this processor
	 * is to be acting on. (i.e. CollectedComponents)
	 */
	protected final TypeElement superClassTypeElement;
	
	/**
	 * The type to the super class that this processor
	 * is to be acting on. (i.e. CollectedComponents)
	 */
	protected final TypeMirror superClassType;
	
	/**
	 * The processing environment to process the various objects
	 * for this round of the compiler.
	 */
	protected final ProcessingEnvironment processingEnv;
	
	protected BaseCompileTimeProcessor(Class<?> limitSuperClass, ProcessingEnvironment processingEnv) {
		this.superClass = limitSuperClass;
		this.processingEnv = processingEnv;
		
		// The class must be visible to the compiler. If it is not, getTypeElement returns null,
		// and the next line fails while the processor is being constructed.
		this.superClassTypeElement = processingEnv.getElementUtils().getTypeElement(limitSuperClass.getCanonicalName());
		// The type is erased so that comparisons match regardless of type arguments. For example,
		// Foo<T> becomes Foo.
		this.superClassType = processingEnv.getTypeUtils().erasure(this.superClassTypeElement.asType());
	}
	
	/**
	 * The implementer of the class will process the various
	 * classes found in the roundEnv object that are extending
	 * (directly or indirectly) <code>this.superClass</code>.
	 * @param roundEnv The round environment for this
	 * round of annotation processing.
	 */
	public abstract void process(RoundEnvironment roundEnv);
	
	/**
	 * Returns the concrete subclasses of <code>superClass</code>
	 * found in this round that should be processed.
	 */
	protected List<TypeElement> getExtensionsOfSuperClass(RoundEnvironment roundEnv) {
		// A concrete superClass found in the round is itself included, because checkForSuperClass
		// accepts the type itself.
		return getAllExtensions(roundEnv, superClassTypeElement);
	}
	
	/**
	 * Get all of the identifier fields. This method recurses
	 * through all super classes of type and finds fields with
	 * the {@link ID} annotation.
	 * @param type The type to look in for ID fields.
	 * @return A list of ID-Keyed fields.
	 */
	protected List<Element> getIdentifierFields(TypeElement type) {
		// The recursion stops only on reaching CollectedObject, so the type must be
		// CollectedObject or a subclass of it. Fields declared on CollectedObject itself are never
		// returned. The class's own fields come before its ancestors' fields.
		List<Element> result = new ArrayList<>();
		
		if(type.asType().equals(
				processingEnv.getElementUtils().getTypeElement(
				CollectedObject.class.getCanonicalName()).asType())) {
			return result;
		}
		
		TypeElement currSuperClass = (TypeElement) processingEnv.getTypeUtils().
				asElement(type.getSuperclass());
		
		for(Element e : type.getEnclosedElements()) {
			if(e.getKind() == ElementKind.FIELD && e.getAnnotation(ID.class) != null) {
				result.add(e);
			}
		}
		
		//Travel Further Up:
		result.addAll(getIdentifierFields(currSuperClass));
		
		return result;
	}
	
	/**
	 * Get all fields that represent propertyFields
	 * for the type closure of the collected objects.
	 */
	protected List<VariableElement> getPropertyFields(TypeElement type) {
		// Property fields are listed first, then StandardProperty fields. A field carrying both
		// annotations appears twice and is validated twice.
		List<VariableElement> result = new ArrayList<>();
		result.addAll(getFieldsWithAnnotation(type, Property.class));
		result.addAll(getFieldsWithAnnotation(type, StandardProperty.class));
		return result;
	}
	
	/**
	 * Get all fields that represent metrics for the
	 * type closure of the collected objects.
	 */
	protected List<VariableElement> getMetricsFields(TypeElement type) {
		return getFieldsWithAnnotation(type, Metric.class);
	}
	
	/**
	 * Get all methods that represent metrics for the
	 * type closure of the collected objects.
	 */
	protected List<ExecutableElement> getMetricsMethods(TypeElement type) {
		return getMethodsWithAnnotation(type, Metric.class);
	}
	
	/**
	 * Get all fields that have a type assignable to a variable
	 * of type: <code>typeToLookFor</code>.
	 */
	protected List<VariableElement> getFieldsWithType(TypeElement typeToSearch, TypeMirror typeToLookForRaw) {
		// The target is erased so that a generic lookup type matches any parameterization. The
		// recursive call passes this already-erased type, and erasing it again changes nothing.
		TypeMirror typeToLookFor = processingEnv.getTypeUtils().erasure(typeToLookForRaw);
		
		List<VariableElement> result = new ArrayList<>();
		
		// Like getIdentifierFields, this stops at CollectedObject rather than at superClass.
		if(typeToSearch.asType().equals(
				processingEnv.getElementUtils().getTypeElement(
				CollectedObject.class.getCanonicalName()).asType())) {
			return result;
		}
		
		TypeElement currSuperClass = (TypeElement) processingEnv.getTypeUtils().
				asElement(typeToSearch.getSuperclass());
		
		for(Element e : typeToSearch.getEnclosedElements()) {
			if(e.getKind() != ElementKind.FIELD) {
				continue;
			}
			
			VariableElement ve = (VariableElement) e;
			
			// Both sides are erased, so type arguments are ignored. A MultiMetric<Long> field
			// matches a MultiMetric<Double> lookup.
			TypeMirror erasuredType = processingEnv.getTypeUtils().erasure(ve.asType());
			if(processingEnv.getTypeUtils().isAssignable(erasuredType, typeToLookFor)) {
				result.add(ve);
			}
		}
		
		result.addAll(getFieldsWithType(currSuperClass, typeToLookFor));
		
		return result;
	}
	
	/**
	 * Validates a property field.
	 * @return True if it follows the rules of
	 * <code>property</code>. False otherwise.
	 */
	protected boolean validatePropertyType(VariableElement propertyField) {
		// Only primitives are rejected. Arrays, enums and every other reference type pass.
		return !propertyField.asType().getKind().isPrimitive();
	}
	
	/**
	 * Validates the type of a metric.
	 * @param metricType
	 * @return True if this <code>metricType</code> is of
	 * an acceptable type for a metric. Otherwise, returns
	 * false.
	 */
	protected boolean validateMetricType(DeclaredType metricType) {
		
		if(metricType.getKind().isPrimitive() == true) {
			return false;
		}
		
		for(Class<?> c : Metric.accetpableTypes) {
			if(metricType.equals(processingEnv.getElementUtils().getTypeElement(c.getCanonicalName()).asType())) {
				return true;
			}
		}
		
		// Only MultiMetric itself qualifies here. Subclasses of MultiMetric erase to a different
		// type and are rejected.
		TypeMirror erasuredType = processingEnv.getTypeUtils().erasure(metricType);
		//Not a basic type, so it must be a MultiMetric parameterized
		//with one of the acceptable types.
		if(erasuredType.equals(
				processingEnv.getTypeUtils().erasure(processingEnv.getElementUtils().
						getTypeElement(MultiMetric.class.getCanonicalName()).asType())) == false) {
			return false;
		}
		
		List<? extends TypeMirror> params = metricType.getTypeArguments();
		
		// A raw MultiMetric has no type arguments, so it fails here. This enforces the rule that
		// generic metric types must be parameterized.
		if(params.size() != 1) {
			return false;
		}
		
		// The argument must be exactly one of the acceptable types. A wildcard such as ? extends
		// Number is not equal to any of them and is rejected.
		TypeMirror multiMetricType = params.get(0);
		
		for(Class<?> c : Metric.accetpableTypes) {
			if(multiMetricType.equals(processingEnv.getElementUtils().getTypeElement(c.getCanonicalName()).asType())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A Helper method that searches through superclasses of
	 * <code>typeToScan</code> and returns the declaration of 
	 * <code>typeToLookFor</code>. This generally results in the
	 * returned DeclaredType having some sort of BindingType in it. 
	 * This is needed to extract out information about the actual
	 * types for generic types that have bindings.
	 * @param typeToScan An arbitrary subtype of TypeMirror
	 * that implements <code>DeclaredType</code>. This will be
	 * scanned until the declaration of <code>typeToLookFor</code>
	 * is found.
	 * @param typeToLookFor The default binding-type to look for. 
	 * It should be given so the declaration doesn't have any
	 * binding declared.
	 * @return The declared type with binding-type information.
	 */
	protected DeclaredType getDecalrationOfType(DeclaredType typeToScan, TypeMirror typeToLookFor) {
		// typeToLookFor must already be erased, because it is compared with the erased typeToScan.
		// The result keeps the type arguments as written in the subclass's extends clause.
		if(processingEnv.getTypeUtils().erasure(typeToScan).equals(typeToLookFor)) {
			return(typeToScan);
		} else {
			TypeElement t = (TypeElement) processingEnv.getTypeUtils().asElement(typeToScan);
			return(getDecalrationOfType((DeclaredType) t.getSuperclass(), typeToLookFor));
		}
	}
	
	/**
	 * Get all methods with a particular annotation.
	 * 
	 * These methods are non-abstract and non-static.
	 * @param type The base type to search in.
	 * @param annotation The annotation class that is to be used in
	 * the search.
	 */
	protected List<ExecutableElement> getMethodsWithAnnotation(TypeElement type,
			Class<? extends Annotation> annotation) {
		List<ExecutableElement> result = new ArrayList<>();
		
		// The walk stops at superClassType, so members declared on the superclass itself are never
		// returned.
		if(processingEnv.getTypeUtils().erasure(type.asType()).equals(superClassType)) {
			return result;
		}
		
		TypeElement currSuperClass = (TypeElement) processingEnv.getTypeUtils().
				asElement(type.getSuperclass());
		
		for(Element e : type.getEnclosedElements()) {
			// Abstract methods are skipped, and annotations on overridden methods are not
			// inherited. An override without @Metric is therefore not returned, while an override
			// annotated in two classes of the chain is returned twice.
			if(e.getModifiers().contains(Modifier.STATIC) ||
					e.getModifiers().contains(Modifier.ABSTRACT) ||
					e.getKind() != ElementKind.METHOD) {
				continue;
			}
			
			ExecutableElement ve = (ExecutableElement) e;
			
			if(ve.getAnnotation(annotation) != null) {
				result.add(ve);
			}
		}
		
		//Travel Further Up:
		result.addAll(getMethodsWithAnnotation(currSuperClass, annotation));
		
		return result;
	}
	
	/**
	 * Get all fields with a particular annotation.
	 * 
	 * These fields are non-static.
	 * @param type The base type to search in.
	 * @param annotation The annotation class that is to be used in
	 * the search.
	 */
	protected List<VariableElement> getFieldsWithAnnotation(TypeElement type,
			Class<? extends Annotation> annotation) {
		
		List<VariableElement> result = new ArrayList<>();
		
		// This uses the same stopping rule as the method search. Static fields are never returned.
		if(processingEnv.getTypeUtils().erasure(type.asType()).equals(superClassType)) {
			return result;
		}
		
		TypeElement currSuperClass = (TypeElement) processingEnv.getTypeUtils().
				asElement(type.getSuperclass());
		
		for(Element e : type.getEnclosedElements()) {
			if(e.getModifiers().contains(Modifier.STATIC) ||
					e.getKind() != ElementKind.FIELD) {
				continue;
			}
			
			VariableElement ve = (VariableElement) e;
			
			if(ve.getAnnotation(annotation) != null) {
				result.add(ve);
			}
		}
		
		//Travel Further Up:
		result.addAll(getFieldsWithAnnotation(currSuperClass, annotation));
		
		return result;
	}
	


	/**
	 * Get all concrete (non-abstract) classes among the root elements
	 * of this round and the elements nested in them that extend or
	 * implement <code>superType</code>.
	 * @param roundEnv The round environment whose root elements are scanned.
	 * @param  superType The type to scan off of
	 * @return A list of all of the extensions.
	 */
	protected List<TypeElement> getAllExtensions(RoundEnvironment roundEnv, TypeElement superType) {
		// This is a breadth-first walk over the round's root elements. Members of classes,
		// interfaces, enums and annotation types are queued, so nested classes are reached inside
		// any of them. Abstract classes are not returned, but their nested classes are still
		// searched.
		List<TypeElement> results = new ArrayList<>();
		
		Queue<Element> toSearch = new LinkedList<>();
		toSearch.addAll(roundEnv.getRootElements());
		
		while(toSearch.isEmpty() == false) {
			Element e = toSearch.poll();
			
			switch(e.getKind()) {
			case CLASS:
				TypeElement typeE = (TypeElement) e;
				if(e.getModifiers().contains(Modifier.ABSTRACT) == false) {
					if(checkForSuperClass(typeE, superType)) {
						results.add(typeE);
					}
				}
				break;
			case ANNOTATION_TYPE:
				break;
			case ENUM:
				break;
			case INTERFACE:
				break;
			default:
				// Fields, methods and other kinds are dropped here without queuing their members.
				continue;
			
			}
			
			for(Element subE : e.getEnclosedElements()) {
				toSearch.add(subE);
			}
		}
		
		return results;
	}
	
	/**
	 * Checks whether a class extends or implements a given type.
	 * @param classToCheck Assumes that this is a class, and not an instance of an another element type.
	 * @param superClassToCheckForRaw The class or interface to look for.
	 * @return True if classToCheck or one of its super classes is, or directly
	 * implements, the given type.
	 */
	private boolean checkForSuperClass(TypeElement classToCheck,
			TypeElement superClassToCheckForRaw) {
		
		// The type is erased and then looked up again by name, because toString of the erased type
		// is the qualified name with no type arguments.
		TypeMirror superClassToCheckForType = processingEnv.getTypeUtils().erasure(superClassToCheckForRaw.asType());
		TypeElement superClassToCheckFor = processingEnv.getElementUtils().getTypeElement(superClassToCheckForType.toString());
		// Only interfaces listed directly on a class in the chain count. An interface that reaches
		// the target only by extending another interface is not matched.
		if(superClassToCheckFor.getKind() == ElementKind.INTERFACE) {
			//Interface check:
			for(TypeMirror itRaw : classToCheck.getInterfaces()) {
				TypeMirror it = processingEnv.getTypeUtils().erasure(itRaw);
				if(superClassToCheckForType.equals(it)) {
					return true;
				}
			}
		} else {
			//ClassCheck:
			if(classToCheck.asType().equals(superClassToCheckFor.asType())) {
				return true;
			}
		}
		
		TypeElement currSuperClass = (TypeElement) processingEnv.getTypeUtils().
				asElement(classToCheck.getSuperclass());
		
		// Above the top of the hierarchy the lookup yields null, and that ends the walk with
		// false.
		if(currSuperClass == null) {
			return false;
		}
		
		return checkForSuperClass(currSuperClass, superClassToCheckFor);
	}

}
