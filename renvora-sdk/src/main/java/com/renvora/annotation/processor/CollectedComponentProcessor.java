/*
 * Applies the shared collected-class checks to concrete subclasses of CollectedComponent and adds
 * one more: each must carry the CollectedComponent.Type annotation.
 */
package com.renvora.annotation.processor;

import com.renvora.collector.CollectedComponent;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

public class CollectedComponentProcessor extends BaseCollectedProcessor {
	
	public CollectedComponentProcessor(ProcessingEnvironment processingEnv) {
		super(CollectedComponent.class, "Component", processingEnv);
	}

	protected void process(TypeElement e) {
		
		//Validate the "Type" annotation of the CollectedComponent
		if(e.getAnnotation(CollectedComponent.Type.class) == null) {
			// A missing Type annotation is only reported; super.process still runs, so field and
			// method errors appear in the same compile.
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
					"Non-Abstract classes that extend " +
							superClass.getCanonicalName() + " must be annotated " +
							"with the Annotation " + 
							CollectedComponent.Type.class.getCanonicalName() + 
							". Class " + e.asType().toString() + " is has no " + 
							"Type annotation", e);
		}
		
		super.process(e);
	}
}
