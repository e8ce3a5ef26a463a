/*
 * Stand-in for the collection engine: a small start that loads one built collector plug-in the way
 * the engine does, drives its collector for a number of cycles and prints what it reports. The
 * engine itself is not part of this project.
 */
package com.renvora.collectionengine;

import com.renvora.collectionengine.common.CollectInfo;
import com.renvora.collectionengine.common.Collector;
import com.renvora.collectionengine.common.ObjectSink;
import com.renvora.model.ComponentDetails;
import com.renvora.model.ConfigurationProperty;
import com.renvora.model.Metric;
import com.renvora.model.ObjectDetails;
import com.renvora.model.Relation;
import com.renvora.model.RelationProperty;
import com.renvora.model.Sample;
import com.renvora.model.plugin.api.MonitoredInstance;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import ro.fortsoft.pf4j.PluginDescriptor;
import ro.fortsoft.pf4j.PluginWrapper;

/**
 * Usage: CollectionEngine PLUGIN_FOLDER INSTANCE_ID CYCLES [PROPERTY=VALUE ...]. The plug-in folder
 * holds the plug-in's classes in classes/ and the libraries it ships in lib/, as a pf4j plug-in.
 */
public class CollectionEngine {

    private static final String METADATA = "com.renvora.collector.plugin.metadata.collector";

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: CollectionEngine PLUGIN_FOLDER INSTANCE_ID CYCLES [PROPERTY=VALUE ...]");
            System.exit(2);
        }
        Path pluginPath = Paths.get(args[0]);
        int cycles = Integer.parseInt(args[2]);
        Properties instanceProperties = new Properties();
        for (int i = 3; i < args.length; i++) {
            String[] property = args[i].split("=", 2);
            instanceProperties.setProperty(property[0], property.length > 1 ? property[1] : "");
        }

        // The plug-in gets a class loader of its own, whose parent holds the engine's classes
        URLClassLoader pluginLoader = new URLClassLoader(pluginClasspath(pluginPath),
            CollectionEngine.class.getClassLoader());

        Properties pluginInfo = new Properties();
        try (InputStream in = pluginResource(pluginLoader, "ods.plugin.info").openStream()) {
            pluginInfo.load(in);
        }
        PluginWrapper wrapper = new PluginWrapper(null, new PluginDescriptor(), pluginPath, pluginLoader);
        pluginLoader.loadClass(pluginInfo.getProperty("plugin.class"))
            .getConstructor(PluginWrapper.class)
            .newInstance(wrapper);

        Config config = ConfigFactory.parseURL(pluginResource(pluginLoader, "collector.conf"));
        String name = config.getString(METADATA + ".name");

        for (String extension : readExtensions(pluginLoader)) {
            Class<?> extensionClass = pluginLoader.loadClass(extension);
            if (!Collector.class.isAssignableFrom(extensionClass)) {
                continue;
            }
            Collector collector = (Collector) extensionClass.newInstance();
            collector.setName(name);
            collector.setSink(new PrintingSink());
            collector.configure(config);
            collector.onInitialize(new MonitoredInstance(args[1], instanceProperties));
            System.out.println("Health check of " + name + ": " + collector.execute());
            long collectionTime = 0;
            for (int cycle = 0; cycle < cycles; cycle++) {
                // Each cycle has its own collection time, later than the one before
                collectionTime = Math.max(System.currentTimeMillis(), collectionTime + 1);
                collector.collect(new CollectInfo(collectionTime));
            }
            collector.onStop();
        }
    }

    /**
     * The URLs built here feed a URLClassLoader, which asks its parent first, so in this stub a
     * class found both among the engine's classes and in a lib/ jar comes from the engine; pf4j's
     * own PluginClassLoader instead tries the plug-in's classes first for everything outside
     * pf4j's own packages.
     */
    private static URL[] pluginClasspath(Path pluginPath) throws IOException {
        List<URL> urls = new ArrayList<>();
        urls.add(pluginPath.resolve("classes").toUri().toURL());
        File[] libraries = pluginPath.resolve("lib").toFile().listFiles((folder, file) -> file.endsWith(".jar"));
        if (libraries != null) {
            for (File library : libraries) {
                urls.add(library.toURI().toURL());
            }
        }
        return urls.toArray(new URL[0]);
    }

    /**
     * Finds a resource in the plug-in alone, not among the engine's classes.
     */
    private static URL pluginResource(URLClassLoader pluginLoader, String name) {
        URL url = pluginLoader.findResource(name);
        if (url == null) {
            throw new IllegalStateException("The plug-in has no " + name);
        }
        return url;
    }

    private static List<String> readExtensions(URLClassLoader pluginLoader) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                pluginResource(pluginLoader, "META-INF/extensions.idx").openStream(), StandardCharsets.UTF_8))) {
            return reader.lines()
                .map(String::trim)
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .collect(Collectors.toList());
        }
    }

    /**
     * Prints each object that it gets on one line.
     */
    private static class PrintingSink implements ObjectSink {

        @Override
        public void sendUpdate(ObjectDetails object, long collectionTime) {
            System.out.println("Update " + describe(object));
        }

        @Override
        public void sendDelete(ObjectDetails object, long collectionTime) {
            System.out.println("Delete " + describe(object));
        }
    }

    private static String describe(ObjectDetails object) {
        return object.getType() + " \"" + object.getName() + "\" ids " + object.getIdentifiers()
            + describeValues(object.getConfiguration(), object.getMetrics())
            + " components " + describe(object.getComponents(), CollectionEngine::describe)
            + " relations " + describe(object.getRelations(), CollectionEngine::describe);
    }

    private static String describe(ComponentDetails component) {
        return component.getType() + " \"" + component.getName() + "\""
            + describeValues(component.getConfiguration(), component.getMetrics());
    }

    private static String describeValues(Map<String, ConfigurationProperty> configuration, Map<String, Metric> metrics) {
        return " configuration " + describe(configuration, ConfigurationProperty::getValue)
            + " metrics " + describe(metrics, metric -> describe(metric.getValues(), Sample::getValue));
    }

    private static String describe(Relation relation) {
        return relation.getRelationType() + " " + relation.getObjectType() + " "
            + describe(relation.getIdentifiers(), RelationProperty::getValue);
    }

    private static <V> String describe(Map<String, V> map, Function<V, Object> value) {
        Map<String, Object> described = new TreeMap<>();
        if (map != null) {
            map.forEach((key, v) -> described.put(key, value.apply(v)));
        }
        return described.toString();
    }

    private static <T> String describe(List<T> list, Function<T, String> element) {
        return list == null ? "[]" : list.stream().map(element).collect(Collectors.toList()).toString();
    }
}
