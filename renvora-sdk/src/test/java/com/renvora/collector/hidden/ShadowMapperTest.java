/*
 * Maps collected objects to ObjectDetails through the mapper that a ShadowMapperProvider named
 * "Test" returns for each object, at a given timestamp. The values and samples helpers flatten
 * configuration properties and metric samples into sorted strings, so a single assertion checks
 * every entry. The fixtures cover renamed and default identifiers and properties, the standard IP
 * property, scalar, MultiMetric and method metrics, a component and a relation. Bad identifier
 * values are expected to throw with a message naming the field or identifier.
 */
package com.renvora.collector.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvora.annotation.ID;
import com.renvora.annotation.Metric;
import com.renvora.annotation.Property;
import com.renvora.annotation.StandardProperty;
import com.renvora.collector.CollectedComponent;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.ComponentType;
import com.renvora.collector.MultiMetric;
import com.renvora.collector.ObjectType;
import com.renvora.collector.RelationType;
import com.renvora.model.ComponentDetails;
import com.renvora.model.ConfigurationProperty;
import com.renvora.model.ObjectDetails;
import com.renvora.model.Relation;
import com.renvora.model.Sample;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Maps collected objects to the engine's model through the mappers that CollectorInterop uses.
 */
public class ShadowMapperTest {

    @CollectedComponent.Type(ComponentType.PhysicalNic)
    public static class Nic extends CollectedComponent {
        /**
         * The explicit name "link speed" becomes the configuration key instead of the field name.
         */
        @Property("link speed")
        String speed = "10G";
        @Metric(name = "errors", category = Metric.Category.Error)
        Integer errors = 3;

        public Nic() {
            super("nic0");
        }
    }

    @CollectedObject.Type(ObjectType.Datacenter)
    public static class Site extends CollectedObject {
        @ID
        String code = "s1";

        public Site() {
            super("site");
        }
    }

    @CollectedObject.Type(ObjectType.PhysicalMachine)
    public static class Host extends CollectedObject {
        @ID("host id")
        Object id = "h1";
        @ID
        String rack = "r7";
        @Property
        String os = "linux";
        @Property("owner name")
        String owner = "ops";
        @StandardProperty(StandardProperty.Type.IpAddress)
        String ip = "192.168.1.20";
        /**
         * The Integer 8 comes out as the sample value 8.0, whereas the String metric "up" keeps
         * its text.
         */
        @Metric(name = "cores", category = Metric.Category.Capacity)
        Integer cores = 8;
        @Metric(name = "state", category = Metric.Category.Other)
        String state = "up";
        /**
         * Unlike scalar metrics, MultiMetric samples carry their own times and are emptied by the
         * mapping.
         */
        @Metric(name = "load", category = Metric.Category.Utilization)
        MultiMetric<Long> load = new MultiMetric<>();

        public Host() {
            super("host");
        }

        @Metric(name = "temperature", category = Metric.Category.Other)
        Float temperature() {
            return 40.5f;
        }
    }

    private static ObjectDetails map(CollectedObject object, long timestamp) {
        return new ShadowMapperProvider("Test").getMapperForObject(object).extractObjectDetails(object, timestamp);
    }

    private static Map<String, String> values(Map<String, ConfigurationProperty> configuration) {
        Map<String, String> values = new TreeMap<>();
        configuration.forEach((name, property) -> values.put(name, property.getValue()));
        return values;
    }

    /**
     * Each sample of the metric as "value@timestamp", keyed by the key it is stored under.
     */
    private static Map<String, String> samples(com.renvora.model.Metric metric) {
        Map<String, String> samples = new TreeMap<>();
        for (Map.Entry<String, Sample> sample : metric.getValues().entrySet()) {
            samples.put(sample.getKey(), sample.getValue().getValue() + "@" + sample.getValue().getTimestamp());
        }
        return samples;
    }

    @Test
    public void objectIsMappedWithItsComponentsAndRelations() {
        Host host = new Host();
        // addMetric takes the time first and then the value, so these samples appear as "5=1.0@5"
        // and "6=2.0@6" rather than at the mapping time of 100.
        host.load.addMetric(5L, 1L);
        host.load.addMetric(6L, 2L);
        host.addComponent(new Nic());
        host.addRelation(RelationType.RunsOn, new Site());

        ObjectDetails details = map(host, 100L);

        assertEquals("host", details.getName());
        assertEquals("Physical Machine", details.getType());
        assertEquals("{host id=h1, rack=r7}", details.getIdentifiers().toString());
        // A @Property without a value uses the field name "os", while the named one uses "owner
        // name".
        assertEquals("{IP Address=192.168.1.20, os=linux, owner name=ops}", values(details.getConfiguration()).toString());

        Map<String, com.renvora.model.Metric> metrics = details.getMetrics();
        assertEquals("{100=8.0@100}", samples(metrics.get("cores")).toString());
        assertEquals("{100=up@100}", samples(metrics.get("state")).toString());
        assertEquals("{100=40.5@100}", samples(metrics.get("temperature")).toString());
        assertEquals("{5=1.0@5, 6=2.0@6}", samples(metrics.get("load")).toString());
        // Mapping drains the MultiMetric, so its samples are sent once and not again on the next
        // extraction.
        assertTrue(host.load.isEmpty());

        assertEquals(1, details.getComponents().size());
        ComponentDetails nic = details.getComponents().get(0);
        assertEquals("Physical NIC", nic.getType());
        assertEquals("nic0", nic.getName());
        assertEquals("{link speed=10G}", values(nic.getConfiguration()).toString());
        assertEquals("{100=3.0@100}", samples(nic.getMetrics().get("errors")).toString());

        assertEquals(1, details.getRelations().size());
        Relation relation = details.getRelations().get(0);
        // RunsOn is rendered as "runsOn", and the relation identifies its target by the target's
        // type and identifiers.
        assertEquals("runsOn", relation.getRelationType());
        assertEquals("Datacenter", relation.getObjectType());
        assertEquals("s1", relation.getIdentifiers().get("code").getValue());
    }

    @Test
    public void ipPropertyIsNamedForAnIpv6Address() {
        Host host = new Host();
        host.ip = "fe80::1";

        Map<String, String> configuration = values(map(host, 1L).getConfiguration());

        assertEquals("fe80::1", configuration.get("IPV6 Address"));
        assertEquals(null, configuration.get("IP Address"));
    }

    @Test
    public void nullOrNonStringIdIsRefused() {
        Host host = new Host();
        host.id = null;
        try {
            map(host, 1L);
            fail("a null id was mapped");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("null value for field: id"));
        }

        host.id = 42;
        try {
            map(host, 1L);
            fail("a non-String id was mapped");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("non-String value for field: host id"));
        }
    }
}
