/*
 * Applies the shared collected-class checks to concrete subclasses of CollectedObject and adds two
 * more. Each class must carry CollectedObject.Type, and it must have at least one ID field in its
 * own class or in a superclass below CollectedObject. Both are reported as compiler errors before
 * the shared property and metric checks run.
 */
package com.renvora.annotation.processor;

import com.renvora.collector.CollectedObject;

import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * A processor to ensure that classes extending
 * {@link CollectedObject} are implemented accurately.
 *
 */
public class CollectedObjectProcessor extends BaseCollectedProcessor {
	
	public CollectedObjectProcessor(ProcessingEnvironment processingEnv) {
		super(CollectedObject.class, "Object", processingEnv);
	}

	protected void process(TypeElement e) {
		
		if(e.getAnnotation(CollectedObject.Type.class) == null) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
					"Non-Abstract classes that extend " +
							superClass.getCanonicalName() + " must be " +
							"annotated with the Annotation " + 
							CollectedObject.Type.class.getCanonicalName() + 
							". Class " + e.asType().toString() + " is has no " + 
							"Type annotation", e);
		}
		
		//Validate the CollectedObject ID annotations:
		List<Element> idFields = getIdentifierFields(e);
		// getIdentifierFields climbs the superclass chain and stops at CollectedObject itself, so
		// an ID field declared in an intermediate abstract parent counts; the list is empty only
		// if no class in that chain has one.
		if(idFields.isEmpty()) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
					"Collected " + pluralName + " must have at " + 
							"least one final field of type String " +
							"annotated with the " +
							"CollectedObject.ID annotation. " +
							"The class " + e.asType().toString() +
							" has none.", e);
		}
		
		// Runs after the class-level errors, so all problems in one class are reported together.
		super.process(e);
	}
}
