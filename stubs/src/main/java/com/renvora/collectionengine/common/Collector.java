/*
 * Stand-in for the collection engine's Collector, the extension point that a collector plug-in
 * provides. The engine itself is not part of this project.
 */
package com.renvora.collectionengine.common;

import com.codahale.metrics.health.HealthCheck;
import com.renvora.model.plugin.api.MonitoredInstance;
import com.typesafe.config.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.fortsoft.pf4j.ExtensionPoint;

/**
 * The engine gives each collector its name and the sink that takes the objects it reports, then
 * drives it through configure, onInitialize, collect and onStop.
 */
public abstract class Collector extends HealthCheck implements ExtensionPoint {

    private String name;

    private ObjectSink sink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ObjectSink getSink() {
        return sink;
    }

    public void setSink(ObjectSink sink) {
        this.sink = sink;
    }

    public Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }

    public abstract void configure(Config config) throws Exception;

    public abstract void onInitialize(MonitoredInstance monitoredInstance);

    public abstract void collect(CollectInfo collectInfo) throws Exception;

    public abstract void onStop();
}
