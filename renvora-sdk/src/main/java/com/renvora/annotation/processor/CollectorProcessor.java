/*
 * Generates build resources at compile time from Collector implementations and from subtypes of
 * CollectedObject and CollectedComponent. The round-level process gathers those three lists and
 * passes them to the list overload. That overload opens collector.conf once and shares the writer
 * across three steps: the per-collector loop, which also writes each plugin source class and
 * ods.plugin.info; writeMetrics; and the final close. It then writes META-INF/extensions.idx.
 * Metric elements are pulled lazily from the object and component processors, one type at a time,
 * as writeMetrics iterates.
 */
package com.renvora.annotation.processor;

import com.renvora.annotation.CollectorExtension;
import com.renvora.annotation.Metric;
import com.renvora.collector.CollectedComponent;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.Collector;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.StandardLocation;

public class CollectorProcessor extends BaseCompileTimeProcessor {

    private final CollectedObjectProcessor objectProcessor;
    private final CollectedComponentProcessor componentProcessor;

    public CollectorProcessor(ProcessingEnvironment processingEnv,
                              CollectedObjectProcessor objectProcessor,
                              CollectedComponentProcessor componentProcessor) {
        // Collector.class is passed to the base class, and getExtensionsOfSuperClass below relies
        // on that setting.
        super(Collector.class, processingEnv);

        this.objectProcessor = objectProcessor;
        this.componentProcessor = componentProcessor;
    }

    @Override
    public void process(RoundEnvironment roundEnv) {
        List<TypeElement> collectors = getExtensionsOfSuperClass(roundEnv);
        List<TypeElement> objects = getAllExtensions(roundEnv,
            processingEnv.getElementUtils().getTypeElement(CollectedObject.class.getCanonicalName()));
        List<TypeElement> components = getAllExtensions(roundEnv,
            processingEnv.getElementUtils().getTypeElement(CollectedComponent.class.getCanonicalName()));
        process(collectors, objects, components);
    }

    public void process(List<TypeElement> collectorTypes
        , List<TypeElement> collectedObjects
        , List<TypeElement> collectedComponents) {

        // When all three lists are empty, no file is created at all, not even collector.conf or
        // extensions.idx.
        if (collectorTypes.isEmpty() && collectedObjects.isEmpty() && collectedComponents.isEmpty()) {
            return;
        }

        Writer collectorConf;
        try {
            // The Filer throws an IOException if this resource name was already created earlier in
            // the same compilation. A later round that gets past the empty check ends up here,
            // reports the error and writes nothing.
            collectorConf = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, "", "collector.conf")
                .openWriter();
        } catch (IOException ie) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, " failed to open collector.conf file for writing. - " + ie.getMessage());
            return;
        }

        // Opened lazily by the first collector that carries a CollectorExtension annotation. It
        // stays null if none do, so the close check after the loop skips it.
        Writer pluginInfo = null;

        // Generate plugin meta-data
        for (TypeElement e : collectorTypes) {

            CollectorExtension extension = e.getAnnotation(CollectorExtension.class);
            if (extension == null) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR
                    , "Implementation of Collector: "
                        + e.asType().toString()
                        + " is not annotated with "
                        + CollectorExtension.class.toString()
                        + " to specify "
                        + "the properties of the collector"
                    , e);
                // A collector without the annotation gets an error and is skipped. It produces no
                // plugin class, no plugin info and no collector.conf lines.
                continue;
            }

            String collectorName = extension.name();
            String providerName = extension.provider();
            String description = extension.description();
            // Non-positive intervals become null, and null suppresses the collectionInterval line.
            // For example, 30 writes collectionInterval=30s, while 0 or -5 writes nothing.
            Integer defaultCollectionInterval = extension.defaultCollectionIntervalSeconds() <= 0
                ? null : extension.defaultCollectionIntervalSeconds();
            // The package of the collector becomes the package declaration of the generated plugin
            // class.
            String packageName = processingEnv.getElementUtils().getPackageOf(e).asType().toString();

            // Write concrete plugin class, unless the compilation already holds a class of that name
            if (processingEnv.getElementUtils().getTypeElement(e.asType().toString() + "Plugin") == null) {
                // The generated class name is the collector's qualified name plus Plugin. For
                // example, com.x.FooCollector yields com.x.FooCollectorPlugin.
                try (Writer w = processingEnv
                    .getFiler()
                    .createSourceFile(e.asType().toString() + "Plugin")
                    .openWriter()) {

                    // The arguments fill pluginFormat in order: package, simple name for the
                    // class, simple name for the constructor, collector name as a string literal,
                    // and the qualified collector type as a class literal.
                    w.write(String.format(pluginFormat
                        , packageName
                        , e.getSimpleName()
                        , e.getSimpleName()
                        , collectorName
                        , e.asType().toString()));
                    w.flush();
                } catch (IOException ie) {
                    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR
                        , "Failed to generate plugin class for Collector: " + collectorName + ". " + ie.getMessage()
                        , e);
                }
            }

            // Write ods.plugin.info file. It is created once; a further collector appends its lines,
            // so the last collector's keys hold, as in collector.conf.
            try {
                if (pluginInfo == null) {
                    pluginInfo = processingEnv
                        .getFiler()
                        .createResource(StandardLocation.CLASS_OUTPUT, "", "ods.plugin.info").openWriter();
                }

                // Every successful collector appends these three keys. Description is the only
                // optional key.
                pluginInfo.append("plugin.type=collector\n")
                    .append("plugin.provider=").append(providerName).append("\n")
                    .append("plugin.class=").append(e.asType().toString()).append("Plugin")
                    .append('\n');

                // A description that is empty or only whitespace is omitted. Otherwise it is
                // written untrimmed and unescaped.
                if (!description.trim().isEmpty()) {
                    pluginInfo.append("plugin.description=").append(description).append("\n");
                }
                pluginInfo.flush();
            } catch (IOException ie) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR
                    , "Failed to generate ods.plugin.info file for " + collectorName + ". " + ie.getMessage()
                    , e);
            }

            // Write collector.conf file
            try {
                // Name and provider are wrapped in double quotes without escaping. A quote inside
                // either value ends up verbatim in the file.
                collectorConf.append("com.renvora.collector.plugin.metadata.collector.name=\"").append(collectorName).append("\"\n")
                    .append("com.renvora.collector.plugin.metadata.collector.author=\"").append(providerName).append("\"\n");
                if (defaultCollectionInterval != null) {
                    collectorConf.append("com.renvora.collector.plugin.metadata.collector.collectionInterval=")
                        .append(defaultCollectionInterval.toString()).append("s\n");
                }
            } catch (IOException ie) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR
                    , "Failed to generate ods.plugin.info file for " + collectorName + ". " + ie.getMessage()
                    , e);
                try { collectorConf.close(); } catch (IOException ignore) {}
            }
        }
        if (pluginInfo != null) {
            try { pluginInfo.close(); } catch (IOException ignore) {}
        }

        // Get all the metrics of the collected objects and components, lazily, one type at a time.

        Queue<Element> currentMetrics = new LinkedList<>();
        // These two iterators are created once, and every Iterator produced by the Iterable lambda
        // shares them and currentMetrics. Only the first traversal of metricIterator sees any
        // metrics.
        Iterator<TypeElement> objectIt = collectedObjects.iterator();
        Iterator<TypeElement> componentIt = collectedComponents.iterator();
        Iterable<Element> metricIterator = () -> new Iterator<Element>() {

            @Override
            public boolean hasNext() {
                // Elements left over from the current type are served before any further type is
                // loaded.
                if (!currentMetrics.isEmpty()) {
                    return true;
                }
                // The loop continues while a type contributes no metrics, so empty types are
                // skipped. All object types are drained before any component type, and within a
                // type fields come before methods.
                while (currentMetrics.isEmpty()) {
                    if (objectIt.hasNext()) {
                        TypeElement objType = objectIt.next();

                        currentMetrics.addAll(objectProcessor.getMetricsFields(objType));
                        currentMetrics.addAll(objectProcessor.getMetricsMethods(objType));
                    } else if (componentIt.hasNext()) {
                        TypeElement componentType = componentIt.next();

                        currentMetrics.addAll(componentProcessor.getMetricsFields(componentType));
                        currentMetrics.addAll(componentProcessor.getMetricsMethods(componentType));
                    } else {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Element next() {
                // hasNext is called here to trigger the refill. Once both sources are exhausted,
                // next returns null instead of throwing.
                if (hasNext()) {
                    return currentMetrics.poll();
                } else {
                    return null;
                }
            }
        };

        // Write metrics to collector.conf file
        try {
            // The metrics block is always written. With no metrics it is just the opening line
            // followed by a closing brace.
            writeMetrics(collectorConf, metricIterator);
            collectorConf.close();
        } catch (IOException ie) {
            processingEnv.getMessager()
                .printMessage(Diagnostic.Kind.ERROR
                    , " failed to write to collector.conf file. - " + ie.getMessage());
        } finally {
            try { collectorConf.close(); } catch (IOException ignore) {}
        }

        // Generate the list of extensions
        try (Writer extWriter = processingEnv
            .getFiler().createResource(StandardLocation.CLASS_OUTPUT, "", "META-INF/extensions.idx")
            .openWriter()) {

            // Only the fixed contents of extensionsIdxContents are written; nothing here depends
            // on the processed types.
            extWriter
                .append(extensionsIdxContents)
                .flush();
        } catch (IOException ie) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR
                , "Failed to generate META-INF/extensions.idx file " + ie.getMessage());
        }
    }

    private void writeMetrics(Writer collectorConf, Iterable<Element> metricsFields) throws IOException {
        collectorConf.append("com.renvora.collector.plugin.metadata.collector.metrics {\n");
        int metricCount = 0;
        for (Element metricField : metricsFields) {

            Metric metric = metricField.getAnnotation(Metric.class);
            String metricKey = metricField.getSimpleName().toString();

            // The separator goes before every entry except the first. For metrics a and b this
            // gives "a {...},\nb {...}" with no trailing comma.
            if (metricCount++ > 0) {
                collectorConf.append(",\n");
            }

            // Name, category label and description come from the annotation and are inserted
            // unescaped. Enabled and both units are the same constants for every metric.
            collectorConf.append(
                String.format("  %s {\n" +
                        "    name = \"%s\"\n" +
                        "    category = \"%s\"\n" +
                        "    description = \"%s\"\n" +
                        "    enabled = true\n" +
                        "    durationUnit = \"\"\n" +
                        "    rateUnit = \"\"\n" +
                        "  }"
                    , metricKey
                    , metric.name()
                    , metric.category().categoryName
                    , metric.description()));
        }
        collectorConf.append("\n}\n").flush();
    }

    /**
     * The single listed class names the entry that the generated index exposes.
     */
    private static final String extensionsIdxContents = "# Generated at compile time by RenvoRa SDK\n" +
        "com.renvora.collector.hidden.CollectorInterop\n";

    /**
     * Placeholders in order: package, class simple name, constructor simple name, collector name
     * and qualified collector class.
     */
    private static final String pluginFormat = "package %s;\n\n" +
        "import com.renvora.collector.hidden.CollectorPlugin;\n" +
        "import ro.fortsoft.pf4j.PluginWrapper;\n\n" +
        "public class %sPlugin extends CollectorPlugin {\n\n" +
        "    public %sPlugin(PluginWrapper wrapper) {\n" +
        "        super(\"%s\"\n" +
        "                , %s.class\n" +
        "                , wrapper);\n" +
        "    }\n\n" +
        "}\n";
}
