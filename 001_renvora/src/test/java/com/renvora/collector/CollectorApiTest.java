package com.renvora.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvora.collector.hidden.SingletonMap;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class CollectorApiTest {

    @CollectedObject.Type(ObjectType.Tier)
    static class Tier extends CollectedObject {
        Tier(String name) {
            super(name);
        }
    }

    @CollectedComponent.Type(ComponentType.VirtualCpu)
    static class Cpu extends CollectedComponent {
        Cpu(String name) {
            super(name);
        }
    }

    @Test
    public void componentBelongsToOneObject() {
        Tier web = new Tier("web");
        Tier db = new Tier("db");
        Cpu cpu = new Cpu("cpu0");
        web.addComponent(cpu);

        try {
            db.addComponent(cpu);
            fail("a component parented elsewhere was added");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("already parented off of Tier with name web"));
        }
        assertSame(web, cpu.getParent());
        assertEquals(0, db.getComponentCount());

        try {
            db.removeComponent(new Cpu("cpu1"));
            fail("an absent component was removed");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("No component with name: cpu1"));
        }
    }

    @Test
    public void removeRelationRemovesEveryMatch() {
        Tier web = new Tier("web");
        Tier db = new Tier("db");
        web.addRelation(RelationType.ConnectedTo, db);
        web.addRelation(RelationType.ConnectedTo, db);
        web.addRelation(RelationType.PartOf, db);

        assertTrue(web.removeRelation(RelationType.ConnectedTo, "db"));
        assertEquals(1, web.getRelationCount());
        assertFalse(web.removeRelation(RelationType.ConnectedTo, "db"));
    }

    @Test
    public void multiMetricRefusesNullAndKeepsTheLaterValueAtOneTime() {
        MultiMetric<Integer> metric = new MultiMetric<>();
        try {
            metric.addMetric(1L, null);
            fail("a null value was added");
        } catch (IllegalArgumentException expected) {
            assertTrue(metric.isEmpty());
        }

        metric.addMetric(1L, 10);
        metric.addMetric(1L, 20);
        metric.addMetric(2L, 30);
        Map<Long, Integer> values = new TreeMap<>();
        metric.forEach(values::put);
        assertEquals("{1=20, 2=30}", values.toString());
    }

    @Test
    public void singletonMapHoldsOneEntry() {
        SingletonMap<String, Integer> map = new SingletonMap<>();
        map.put("a", 1);
        try {
            map.put("b", 2);
            fail("a second entry was put");
        } catch (UnsupportedOperationException expected) {
            assertEquals(Integer.valueOf(1), map.get("a"));
        }

        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertTrue(map.isEmpty());
        assertTrue(map.keySet().isEmpty());
    }
}
