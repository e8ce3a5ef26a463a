/*
 * Exercises the bookkeeping between CollectedObject and CollectedComponent, relation removal,
 * MultiMetric and SingletonMap through the minimal Tier and Cpu subclasses. Several tests check
 * that a call which throws leaves the earlier state untouched. One test holds an object's monitor
 * to check the lock order used when a component detaches.
 */
package com.renvora.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /**
     * A component has at most one parent. Adding it elsewhere throws a message naming the current
     * parent's type and name, and the second object stays empty.
     */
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
    public void replacedComponentLosesItsParent() {
        Tier web = new Tier("web");
        Cpu first = new Cpu("cpu0");
        Cpu second = new Cpu("cpu0");
        web.addComponent(first);
        web.addComponent(second);

        assertNull(first.getParent());
        first.detatchFromParent();
        assertSame(second, web.getComponent("cpu0"));
        second.detatchFromParent();
        assertNull(second.getParent());
        assertEquals(0, web.getComponentCount());
    }

    @Test
    public void detachingHoldsNoComponentLockWhileItWaitsForTheObject() throws InterruptedException {
        Tier web = new Tier("web");
        Cpu cpu = new Cpu("cpu0");
        web.addComponent(cpu);
        Thread detach = new Thread(cpu::detatchFromParent);
        Thread probe = new Thread(cpu::getParent);
        probe.setDaemon(true);
        synchronized (web) {
            detach.start();
            // Polls until the detaching thread is BLOCKED on web's monitor, which this block
            // holds. This guarantees that the probe runs while the detach is mid-way.
            while (detach.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // Stands for adding the component to its object, which holds the object's lock and
            // then takes the component's: it must not wait on the detaching thread.
            probe.start();
            probe.join(5000);
            assertFalse("the detaching thread holds the component's lock", probe.isAlive());
        }
        detach.join();
        assertNull(cpu.getParent());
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
