/*
 * Runs the MockData plug-in for two collection cycles, at times 1000 and 2000, and checks what
 * reached the sink. The calls follow the engine's order: construct the plug-in, name the interop
 * after the conf's collector name, attach the sink, then configure, onInitialize and collect.
 * Objects are grouped by collection time so that the second cycle can be compared with the first.
 * Datacenters are matched across cycles by their "id" identifier, and every machine must point at
 * a datacenter from the same cycle.
 */
package com.renvora.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvora.collectionengine.common.CollectInfo;
import com.renvora.collectionengine.common.ObjectSink;
import com.renvora.collector.hidden.CollectorInterop;
import com.renvora.model.ObjectDetails;
import com.renvora.model.Relation;
import com.renvora.model.plugin.api.MonitoredInstance;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import ro.fortsoft.pf4j.PluginDescriptor;
import ro.fortsoft.pf4j.PluginWrapper;

/**
 * Runs the MockData plug-in as the engine joins it: its plug-in class, the collector.conf that the
 * processor wrote for it, and CollectorInterop over a sink that keeps what it is sent.
 */
public class MockDataCollectorTest {

    /**
     * Looks up the named metric, then the sample stored under the time written as a decimal string
     * (2000 becomes "2000"), and casts its value to Double. A missing metric or sample throws a
     * NullPointerException, which fails the test.
     */
    private static double metric(ObjectDetails datacenter, String name, long time) {
        return (Double) datacenter.getMetrics().get(name).getValues().get(Long.toString(time)).getValue();
    }

    @Test
    public void twoCyclesReportEveryDatacenterAndMachine() throws Exception {
        // The collector name read from this conf is passed to setName below, so it must match the
        // name under which the plug-in registers its collector.
        Config config = ConfigFactory.parseResources("collector.conf");
        // The instance is discarded because constructing it is what registers the collector class
        // by name, as CollectorInteropTest shows. It must happen before configure.
        new MockDataCollectorPlugin(new PluginWrapper(null, new PluginDescriptor(), null, null));
        // computeIfAbsent creates the list on the first object of each collection time. Later
        // objects with that time are appended in the order they were sent.
        Map<Long, List<ObjectDetails>> sent = new HashMap<>();
        CollectorInterop interop = new CollectorInterop();
        interop.setName(config.getString("com.renvora.collector.plugin.metadata.collector.name"));
        interop.setSink(new ObjectSink() {
            @Override
            public void sendUpdate(ObjectDetails object, long collectionTime) {
                sent.computeIfAbsent(collectionTime, time -> new ArrayList<>()).add(object);
            }

            @Override
            public void sendDelete(ObjectDetails object, long collectionTime) {
                // Any delete fails the test, because each cycle is expected to re-report every
                // object it reported before.
                fail("MockData deleted " + object.getName());
            }
        });

        interop.configure(config);
        interop.onInitialize(new MonitoredInstance("instance-1", new Properties()));
        interop.collect(new CollectInfo(1000L));
        interop.collect(new CollectInfo(2000L));

        Map<String, ObjectDetails> firstDatacenters = new HashMap<>();
        Map<String, ObjectDetails> datacenters = new HashMap<>();
        List<ObjectDetails> machines = new ArrayList<>();
        // Only datacenters are kept from the first cycle, keyed by id. A repeated id would
        // overwrite the earlier entry.
        for (ObjectDetails object : sent.get(1000L)) {
            if (object.getType().equals("Datacenter")) {
                firstDatacenters.put(object.getIdentifiers().get("id"), object);
            }
        }
        for (ObjectDetails object : sent.get(2000L)) {
            if (object.getType().equals("Datacenter")) {
                datacenters.put(object.getIdentifiers().get("id"), object);
            } else {
                machines.add(object);
            }
        }
        // Equal totals and equal datacenter id sets mean the second cycle reports the same
        // datacenters and the same number of objects as the first.
        assertEquals(sent.get(1000L).size(), sent.get(2000L).size());
        assertFalse(datacenters.isEmpty());
        assertEquals(firstDatacenters.keySet(), datacenters.keySet());

        for (Map.Entry<String, ObjectDetails> datacenter : datacenters.entrySet()) {
            ObjectDetails details = datacenter.getValue();
            assertNotNull(details.getConfiguration().get("country"));
            assertNotNull(details.getConfiguration().get("postal code"));
            assertNotNull(details.getConfiguration().get("IP Address"));
            ObjectDetails first = firstDatacenters.get(datacenter.getKey());
            // The value at time 2000 must be strictly greater than the value at time 1000, so each
            // network metric has to grow from one cycle to the next.
            assertTrue(metric(details, "Network Ingress (TB)", 2000L) > metric(first, "Network Ingress (TB)", 1000L));
            assertTrue(metric(details, "Network Egress (TB)", 2000L) > metric(first, "Network Egress (TB)", 1000L));
        }

        assertFalse(machines.isEmpty());
        for (ObjectDetails machine : machines) {
            assertEquals("Physical Machine", machine.getType());
            assertNotNull(machine.getIdentifiers().get("id"));
            String datacenterId = machine.getIdentifiers().get("datacenter id");
            assertTrue(datacenters.containsKey(datacenterId));
            assertFalse(machine.getComponents().isEmpty());
            machine.getComponents().forEach(nic -> assertEquals("Physical NIC", nic.getType()));
            // A machine carries exactly one relation, and it names its datacenter by the same id
            // as its "datacenter id" identifier.
            assertEquals(1, machine.getRelations().size());
            Relation relation = machine.getRelations().get(0);
            assertEquals("Datacenter", relation.getObjectType());
            assertEquals(datacenterId, relation.getIdentifiers().get("id").getValue());
        }
    }
}
