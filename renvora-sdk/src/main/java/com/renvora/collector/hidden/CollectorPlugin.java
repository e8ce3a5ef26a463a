/*
 * Keeps a static, name-keyed registry of the SDK collector classes that plugins provide and
 * creates a fresh collector from it on request. A plugin's constructor must have run before
 * getCollectorForPluginName is called with that plugin's name.
 */
package com.renvora.collector.hidden;

import com.renvora.collector.Collector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.fortsoft.pf4j.Plugin;
import ro.fortsoft.pf4j.PluginWrapper;

public abstract class CollectorPlugin extends Plugin {

    /**
     * Shared by all plugin instances. A later registration under the same name replaces the
     * earlier class.
     */
    private static final Map<String, Class<? extends Collector>> collectorPluginByName = new ConcurrentHashMap<>();

    private final String pluginName;

    private final Class<? extends Collector> collectorClass;

    public static Collector getCollectorForPluginName(String pluginName) {
        Class<? extends Collector> collectorClass = collectorPluginByName.get(pluginName);
        if (collectorClass == null) {
            throw new RuntimeException("No plugin class exist for plugin name: " + pluginName);
        }
        try {
            // Every call builds a new instance through the no-argument constructor. A class
            // without an accessible one fails with the wrapped exception.
            return collectorClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            throw new RuntimeException("Failed to create instance of collector class " + collectorClass.getCanonicalName(), ex);
        }
    }

    public CollectorPlugin(String pluginName, Class<? extends Collector> collectorClass, PluginWrapper wrapper) {
        super(wrapper);
        this.pluginName = pluginName;
        this.collectorClass = collectorClass;
        CollectorPlugin.collectorPluginByName.put(pluginName, collectorClass);
    }

    public String getPluginName() {
        return pluginName;
    }

    public Class<? extends Collector> getCollectorClass() {
        return collectorClass;
    }
}
