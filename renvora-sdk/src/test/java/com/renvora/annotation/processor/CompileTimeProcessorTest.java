/*
 * Compiles source strings in memory with the system Java compiler and the real processor, then
 * inspects the files written to a temporary folder: the generated plug-in class, ods.plugin.info,
 * collector.conf and META-INF/extensions.idx. Success cases assert that compile returns true and
 * print the diagnostics if it does not. Failure cases assert that compilation fails and that some
 * ERROR diagnostic contains a given message fragment. JUnit creates a fresh instance for each
 * test, so both the diagnostics list and the output folder start empty in every test.
 */
package com.renvora.annotation.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.tools.Diagnostic;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles small collector sources with the real processor and reads back what it wrote.
 */
public class CompileTimeProcessorTest {

    /**
     * Every source string starts with this prefix, so each class sits in package demo, which
     * matches the demo/ path that compile gives its file URI.
     */
    private static final String IMPORTS = "package demo;\n"
        + "import com.renvora.annotation.*;\n"
        + "import com.renvora.collector.*;\n";

    /**
     * Completes a class header that the caller writes as "public class Name" with its annotations.
     * The methods are empty stubs that only satisfy the Collector interface.
     */
    private static final String COLLECTOR_BODY = " implements Collector {\n"
        + "  public void setLogger(org.slf4j.Logger logger) {}\n"
        + "  public com.codahale.metrics.health.HealthCheck.Result checkHealth() { return null; }\n"
        + "  public void configure(com.typesafe.config.Config config) {}\n"
        + "  public void start(String instance, java.util.Properties properties) {}\n"
        + "  public void stop() {}\n"
        + "  public void collect(CollectorSink sink) {}\n"
        + "}\n";

    /**
     * Alternates simple class name and source, the layout that compile expects. It covers an
     * object with an id, a property, field metrics of type Double and MultiMetric<Long>, and a
     * method metric; a component with an Integer metric; and a collector with a 30-second default
     * interval.
     */
    private static final String[] VALID_SOURCES = {
        "Host", IMPORTS
            + "@CollectedObject.Type(ObjectType.PhysicalMachine)\n"
            + "public class Host extends CollectedObject {\n"
            + "  @ID String id;\n"
            + "  @Property String os;\n"
            + "  @Metric(name = \"cpu load\", category = Metric.Category.Utilization, description = \"Load\") Double load;\n"
            + "  @Metric(name = \"samples\", category = Metric.Category.Performance) MultiMetric<Long> samples;\n"
            + "  public Host() { super(\"host\"); }\n"
            + "  @Metric(name = \"uptime\", category = Metric.Category.Other) public Long uptime() { return 1L; }\n"
            + "}\n",
        "Nic", IMPORTS
            + "@CollectedComponent.Type(ComponentType.PhysicalNic)\n"
            + "public class Nic extends CollectedComponent {\n"
            + "  @Metric(name = \"errors\", category = Metric.Category.Error) Integer errors;\n"
            + "  public Nic() { super(\"nic\"); }\n"
            + "}\n",
        "DemoCollector", IMPORTS
            + "@CollectorExtension(name = \"Demo\", provider = \"Acme\", description = \"A demo\", defaultCollectionIntervalSeconds = 30)\n"
            + "public class DemoCollector" + COLLECTOR_BODY
    };

    @Rule
    public TemporaryFolder output = new TemporaryFolder();

    /**
     * Filled through diagnostics::add on every compile call and never cleared by compile itself.
     * Callers that compile more than once must clear it first, as assertFailsNaming does.
     */
    private final List<Diagnostic<? extends JavaFileObject>> diagnostics = new ArrayList<>();

    /**
     * Compiles pairs of simple class name and source, in package demo, into the temporary folder.
     */
    private boolean compile(String... namesAndSources) {
        // The loop steps by two over name and source pairs. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException at i + 1.
        List<JavaFileObject> units = new ArrayList<>();
        for (int i = 0; i < namesAndSources.length; i += 2) {
            String source = namesAndSources[i + 1];
            // The last path segment must be the class name plus ".java". The compiler checks a
            // public class against its file's name through this URI.
            units.add(new SimpleJavaFileObject(URI.create("string:///demo/" + namesAndSources[i] + ".java"),
                JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return source;
                }
            });
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // -d sends both class files and processor-generated resources into the temporary folder.
        // Reusing the test's own class path lets the annotations, Collector and their libraries
        // resolve.
        JavaCompiler.CompilationTask task = compiler.getTask(null, null, diagnostics::add,
            Arrays.asList("-d", output.getRoot().getPath(), "-classpath", System.getProperty("java.class.path")),
            null, units);
        // Setting the processors explicitly means only this processor runs, and none is discovered
        // from service files on the class path.
        task.setProcessors(Collections.singletonList(new CompileTimeProcessor()));
        return task.call();
    }

    private File written(String path) {
        return new File(output.getRoot(), path);
    }

    private Properties pluginInfo() throws IOException {
        Properties info = new Properties();
        try (Reader reader = new FileReader(written("ods.plugin.info"))) {
            info.load(reader);
        }
        return info;
    }

    /**
     * Clearing first ensures that only this compile's errors are searched. getMessage(null)
     * returns the text in the default locale.
     */
    private void assertFailsNaming(String name, String source, String expected) {
        diagnostics.clear();
        assertFalse(name + " compiled", compile(name, source));
        assertTrue(name + ": " + diagnostics, diagnostics.stream().anyMatch(d -> d.getKind() == Diagnostic.Kind.ERROR
            && d.getMessage(null).contains(expected)));
    }

    @Test
    public void validCollectorYieldsPluginFiles() throws IOException {
        assertTrue(diagnostics.toString(), compile(VALID_SOURCES));

        // The generated plug-in class is named after the collector class with "Plugin" appended,
        // and it is compiled in the same run.
        assertTrue(written("demo/DemoCollectorPlugin.class").isFile());
        Properties info = pluginInfo();
        assertEquals("collector", info.getProperty("plugin.type"));
        assertEquals("Acme", info.getProperty("plugin.provider"));
        assertEquals("demo.DemoCollectorPlugin", info.getProperty("plugin.class"));
        assertEquals("A demo", info.getProperty("plugin.description"));

        // Metrics are keyed by the Java field or method name, while "name" holds the annotation's
        // name. For example, key "load" carries name "cpu load". The component's "errors" metric
        // appears alongside the object's metrics.
        Config conf = ConfigFactory.parseFile(written("collector.conf"))
            .getConfig("com.renvora.collector.plugin.metadata.collector");
        assertEquals("Demo", conf.getString("name"));
        assertEquals("Acme", conf.getString("author"));
        assertEquals(30, conf.getDuration("collectionInterval", TimeUnit.SECONDS));
        // TreeSet compares equal to the conf's key set because Set equality ignores the
        // implementation.
        assertEquals(new TreeSet<>(Arrays.asList("errors", "load", "samples", "uptime")),
            conf.getObject("metrics").keySet());
        assertEquals("cpu load", conf.getString("metrics.load.name"));
        assertEquals("Utilization", conf.getString("metrics.load.category"));
        assertEquals("Load", conf.getString("metrics.load.description"));
        assertEquals("Error", conf.getString("metrics.errors.category"));

        // The index must list CollectorInterop, which is the extension the plug-in exposes, not
        // the user's collector class.
        assertTrue(Files.readAllLines(written("META-INF/extensions.idx").toPath())
            .contains("com.renvora.collector.hidden.CollectorInterop"));
    }

    @Test
    public void pluginClassAmongTheSourcesIsKept() throws IOException {
        List<String> sources = new ArrayList<>(Arrays.asList(VALID_SOURCES));
        sources.add("DemoCollectorPlugin");
        sources.add("package demo;\n"
            + "public class DemoCollectorPlugin extends com.renvora.collector.hidden.CollectorPlugin {\n"
            + "  public DemoCollectorPlugin(ro.fortsoft.pf4j.PluginWrapper wrapper) {\n"
            + "    super(\"Demo\", DemoCollector.class, wrapper);\n"
            + "  }\n"
            + "}\n");

        assertTrue(diagnostics.toString(), compile(sources.toArray(new String[0])));

        assertTrue(written("demo/DemoCollectorPlugin.class").isFile());
        assertFalse(written("demo/DemoCollectorPlugin.java").exists());
        assertEquals("demo.DemoCollectorPlugin", pluginInfo().getProperty("plugin.class"));
    }

    @Test
    public void twoCollectorsShareOnePluginInfo() throws IOException {
        List<String> sources = new ArrayList<>(Arrays.asList(VALID_SOURCES));
        sources.add("OtherCollector");
        sources.add(IMPORTS + "@CollectorExtension(name = \"Other\", provider = \"Acme\")\n"
            + "public class OtherCollector" + COLLECTOR_BODY);

        assertTrue(diagnostics.toString(), compile(sources.toArray(new String[0])));

        assertTrue(written("demo/OtherCollectorPlugin.class").isFile());
        String name = ConfigFactory.parseFile(written("collector.conf"))
            .getString("com.renvora.collector.plugin.metadata.collector.name");
        assertEquals("demo." + name + "CollectorPlugin", pluginInfo().getProperty("plugin.class"));
    }

    /**
     * The expected fragments are compared as plain substrings, so they must match the processor's
     * message text character for character.
     */
    @Test
    public void collectorAndComponentWithoutTheirAnnotationFail() {
        assertFailsNaming("Plain", IMPORTS + "public class Plain" + COLLECTOR_BODY,
            "demo.Plain is not annotated with");
        assertFailsNaming("Card", IMPORTS
                + "public class Card extends CollectedComponent { public Card() { super(\"c\"); } }",
            "Class demo.Card is has no Type annotation");
    }

    @Test
    public void objectRulesFailNamingTheElement() {
        // Three object rules are checked: a Type annotation is required, at least one @ID field is
        // required, and a property field of type int is rejected.
        assertFailsNaming("Untyped", IMPORTS
                + "public class Untyped extends CollectedObject { @ID String id; public Untyped() { super(\"u\"); } }",
            "Class demo.Untyped is has no Type annotation");
        assertFailsNaming("NoId", IMPORTS
                + "@CollectedObject.Type(ObjectType.Tier)\n"
                + "public class NoId extends CollectedObject { public NoId() { super(\"n\"); } }",
            "The class demo.NoId has none");
        assertFailsNaming("Port", IMPORTS
                + "@CollectedObject.Type(ObjectType.Tier)\n"
                + "public class Port extends CollectedObject { @ID String id; @Property int port; public Port() { super(\"p\"); } }",
            "The field port in class: Port");
    }

    @Test
    public void subclassOfAParameterizedBaseIsChecked() {
        diagnostics.clear();
        assertFalse(compile("Base", IMPORTS
                + "public abstract class Base<T> extends CollectedObject {\n"
                + "  @ID String id;\n"
                + "  @Metric(name = \"up\", category = Metric.Category.Other) Boolean up;\n"
                + "  protected Base(String name) { super(name); }\n"
                + "}\n",
            "Leaf", IMPORTS
                + "@CollectedObject.Type(ObjectType.Tier)\n"
                + "public class Leaf extends Base<String> { public Leaf() { super(\"l\"); } }"));
        assertEquals(diagnostics.toString(), 1, diagnostics.stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR
            && d.getMessage(null).contains("The field up in class: Leaf")).count());
    }

    @Test
    public void metricRulesFailNamingTheElement() {
        // The %s slot takes one member, so each case compiles a fresh Gauge that differs only in
        // that member. The rejected members are a Boolean field metric, a raw MultiMetric, and a
        // method metric with a parameter; the valid counterparts in VALID_SOURCES use Double,
        // MultiMetric<Long> and a parameterless method.
        String object = IMPORTS
            + "@CollectedObject.Type(ObjectType.Tier)\n"
            + "public class Gauge extends CollectedObject {\n"
            + "  @ID String id;\n"
            + "  public Gauge() { super(\"g\"); }\n"
            + "  %s\n"
            + "}\n";
        assertFailsNaming("Gauge", String.format(object,
                "@Metric(name = \"up\", category = Metric.Category.Other) Boolean up;"),
            "The field up in class: Gauge");
        assertFailsNaming("Gauge", String.format(object,
                "@Metric(name = \"raw\", category = Metric.Category.Other) MultiMetric raw;"),
            "The field raw in class: Gauge");
        assertFailsNaming("Gauge", String.format(object,
                "@Metric(name = \"rate\", category = Metric.Category.Other) public Double rate(int scale) { return 1.0; }"),
            "no input parameters. The method rate in class: Gauge");
    }
}
