/*
 * Runs the SDK's three compile-time sub-processors from one annotation processor. It creates them
 * in init and calls them in a fixed order every round, and it never claims any annotations.
 */
package com.renvora.annotation.processor;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

/**
 * With "*", the compiler invokes process in every round, even rounds whose annotation set is
 * empty.
 */
@SupportedAnnotationTypes("*") // accept all annotations
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class CompileTimeProcessor extends AbstractProcessor {

    // The ordering of creating these is important
    private CollectedObjectProcessor objectProcessor;
    private CollectedComponentProcessor componentProcessor;
    private CollectorProcessor collectorProcessor;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);

        // CollectorProcessor takes the object and component processors as constructor arguments,
        // so both must be built before it.
        objectProcessor = new CollectedObjectProcessor(processingEnv);
        componentProcessor = new CollectedComponentProcessor(processingEnv);
        collectorProcessor = new CollectorProcessor(processingEnv, objectProcessor, componentProcessor);
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {

        // In each round the object and component processors run before the collector processor.
        objectProcessor.process(roundEnv);
        componentProcessor.process(roundEnv);
        collectorProcessor.process(roundEnv);

        // Returning false leaves every annotation unclaimed, so other processors still receive
        // them.
        return false;
    }
}
