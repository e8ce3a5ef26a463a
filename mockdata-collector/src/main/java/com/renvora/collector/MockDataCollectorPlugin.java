package com.renvora.collector;

import com.renvora.collector.hidden.CollectorPlugin;

import ro.fortsoft.pf4j.PluginWrapper;

/**
 * Plugin entry point for the collector.  This should not include any logic besides from calling the super class constructor.
 * It names the collector class, so that the framework knows which specific collector it is.
 */
public class MockDataCollectorPlugin extends CollectorPlugin {

    public MockDataCollectorPlugin(PluginWrapper wrapper) {
        super("MockData", MockDataCollector.class, wrapper);
    }
}
