/*
 * Drives CollectorInterop through its lifecycle over RecordingCollector, which stores every
 * argument it receives and answers health checks with a fixed unhealthy result. Constructing
 * RecordingPlugin registers RecordingCollector under "Recording", the name the interop helper
 * sets. The interop creates the collector itself, so the test reaches that instance through the
 * static field last. The sink renders each update or delete as a string in call order, so a single
 * list equality checks both content and order.
 */
package com.renvora.collector.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codahale.metrics.health.HealthCheck;
import com.renvora.annotation.ID;
import com.renvora.collectionengine.common.CollectInfo;
import com.renvora.collectionengine.common.ObjectSink;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.Collector;
import com.renvora.collector.CollectorSink;
import com.renvora.collector.ObjectType;
import com.renvora.model.ObjectDetails;
import com.renvora.model.plugin.api.MonitoredInstance;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.slf4j.Logger;

import ro.fortsoft.pf4j.PluginDescriptor;
import ro.fortsoft.pf4j.PluginWrapper;

/**
 * Drives CollectorInterop as the engine does, over a collector that records what it is given.
 */
public class CollectorInteropTest {

    @CollectedObject.Type(ObjectType.Application)
    public static class Item extends CollectedObject {
        /**
         * The mapper reads this field into the identifiers, which gives {id=1} for Item("1"). The
         * object's name, "item 1", is separate from it.
         */
        @ID
        private final String id;

        public Item(String id) {
            super("item " + id);
            this.id = id;
        }
    }

    public static class RecordingCollector implements Collector {
        /**
         * Written by every constructor, so it points at the most recently created collector. Tests
         * must read it right after the call that makes the interop create one, which is configure.
         */
        static RecordingCollector last;

        Logger logger;
        Config config;
        String instanceId;
        Properties properties;
        boolean stopped;

        public RecordingCollector() {
            last = this;
        }

        @Override
        public void setLogger(Logger logger) {
            this.logger = logger;
        }

        @Override
        public HealthCheck.Result checkHealth() {
            // The fixed message lets the test confirm that execute passes through the collector's
            // own result unchanged.
            return HealthCheck.Result.unhealthy("source down");
        }

        @Override
        public void configure(Config config) {
            this.config = config;
        }

        @Override
        public void start(String instanceId, Properties properties) {
            this.instanceId = instanceId;
            this.properties = properties;
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void collect(CollectorSink sink) {
            // One update and one delete per cycle let the test check that both kinds are
            // forwarded, in order, with the cycle's time.
            sink.sendUpdate(new Item("1"));
            sink.sendDelete(new Item("2"));
        }
    }

    public static class RecordingPlugin extends CollectorPlugin {
        public RecordingPlugin(PluginWrapper wrapper) {
            // This name must equal the one given to setName, or the interop cannot find the
            // collector class.
            super("Recording", RecordingCollector.class, wrapper);
        }
    }

    /**
     * The plug-in is constructed first so its collector is registered before the interop is used.
     * The sink renders each call as "update" or "delete", followed by the identifiers and "at"
     * with the collection time.
     */
    private static CollectorInterop interop(List<String> sent) {
        new RecordingPlugin(new PluginWrapper(null, new PluginDescriptor(), null, null));
        CollectorInterop interop = new CollectorInterop();
        interop.setName("Recording");
        interop.setSink(new ObjectSink() {
            @Override
            public void sendUpdate(ObjectDetails object, long collectionTime) {
                sent.add("update " + object.getIdentifiers() + " at " + collectionTime);
            }

            @Override
            public void sendDelete(ObjectDetails object, long collectionTime) {
                sent.add("delete " + object.getIdentifiers() + " at " + collectionTime);
            }
        });
        return interop;
    }

    @Test
    public void pluginRegistersItsCollectorByName() {
        // The lookup returns a new RecordingCollector for a registered name. An unknown name
        // throws a RuntimeException whose message includes that name.
        new RecordingPlugin(new PluginWrapper(null, new PluginDescriptor(), null, null));

        assertTrue(CollectorPlugin.getCollectorForPluginName("Recording") instanceof RecordingCollector);
        try {
            CollectorPlugin.getCollectorForPluginName("Unregistered");
            fail("an unknown name was accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Unregistered"));
        }
    }

    @Test
    public void lifecycleReachesTheCollector() throws Exception {
        CollectorInterop interop = interop(new ArrayList<>());
        Config config = ConfigFactory.parseString("interval = 5s");
        Properties properties = new Properties();
        properties.setProperty("region", "north");

        interop.configure(config);
        // Read after configure because that is the call that creates the collector and hands it a
        // logger named after its class, together with the very same Config instance.
        RecordingCollector collector = RecordingCollector.last;
        assertEquals(RecordingCollector.class.getName(), collector.logger.getName());
        assertSame(config, collector.config);

        // The instance id and the same Properties object are passed unchanged to start.
        interop.onInitialize(new MonitoredInstance("instance-7", properties));
        assertEquals("instance-7", collector.instanceId);
        assertSame(properties, collector.properties);

        HealthCheck.Result health = interop.execute();
        assertFalse(health.isHealthy());
        assertEquals("source down", health.getMessage());

        interop.onStop();
        assertTrue(collector.stopped);
    }

    @Test
    public void collectSendsUpdatesAndDeletesWithTheCycleTime() throws Exception {
        List<String> sent = new ArrayList<>();

        // Both messages carry 4200, the CollectInfo time, and they keep the order in which the
        // collector sent them.
        interop(sent).collect(new CollectInfo(4200L));

        assertEquals("[update {id=1} at 4200, delete {id=2} at 4200]", sent.toString());
    }
}
