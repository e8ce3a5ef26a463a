package com.renvora.collector;

import com.renvora.annotation.ID;

/**
 * This class serves as an example for a collected object.
 * Objects have properties with some metadata (the annotations here) to allow the framework to understand more about each property.
 * There can be multiple types of objects - see {@link ObjectType}.
 * You can define more than one object per collector.
 */
@CollectedObject.Type(ObjectType.PhysicalMachine) // Needed so that the framework knows the type of each object
public class PhysicalMachine extends CollectedObject {
    @ID
    private final String id;

    /**
     * Machine ids repeat across datacenters, because numbering restarts per datacenter. Together
     * with the datacenter id they identify a machine.
     */
    @ID("datacenter id")
    private final String datacenterId;

    /**
     * datacenterId is the owning datacenter's id string, as passed by MockDataCollector.
     */
    public PhysicalMachine(String id, String datacenterId, String name) {
        super(name);
        this.id = id;
        this.datacenterId = datacenterId;

        this.addRelation(RelationType.Contains, new Datacenter(datacenterId, name));
    }

    public String getId() {
        return id;
    }

    public String getDatacenterId() {
        return datacenterId;
    }
}
