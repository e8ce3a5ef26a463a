package com.renvora.collector;

import com.renvora.annotation.ID;
import com.renvora.annotation.Metric;
import com.renvora.annotation.Property;
import com.renvora.annotation.StandardProperty;

/**
 * This class serves as an example for a collected object.
 * Objects have properties with some metadata (the annotations here) to allow the framework to understand more about each property.
 * There can be multiple types of objects - see {@link ObjectType}.
 * You can define more than one object per collector.
 */
@CollectedObject.Type(ObjectType.Datacenter) // Needed so that the framework knows the type of each object
public class Datacenter extends CollectedObject {
    /**
     * Final and set only in the constructor. MockDataCollector uses the loop index as a string, so
     * ids run "0" to "n-1" within one start.
     */
    @ID("id") // This is used by the framework to identify the objects.  The name is how the property will be displayed in the class.
    private final String id;

    // You can use standard properties or freeform properties
    @Property
    private String country;
    // Setting a name is optional
    @Property("postal code")
    private String postalCode;

    // The standard property here lets the UI understand a bit more about the context and adds relevant formatting.
    @StandardProperty(StandardProperty.Type.IpAddress)
    private String externalIpAddress;

    // This is how you define metrics.  Also used by the formatting layer.  See {@link Metric} for more details.  Here is how you can define a mutable metric.
    @Metric(name = "Network Ingress (TB)", category = Metric.Category.Utilization, description = "Total amount of inbound data in Terabytes")
    private Double dataIngress;
    /**
     * Metrics are boxed Doubles, so they stay null until the first collect. The collector treats
     * null as 0 when adding to them.
     */
    @Metric(name = "Network Egress (TB)", category = Metric.Category.Utilization, description = "Total amount of outbound data in Terabytes")
    private Double dataEgress;


    /**
     * The name is passed to CollectedObject. The id is fixed for the object's lifetime because it
     * has no setter.
     */
    public Datacenter(String id, String name) {
        super(name);
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getExternalIpAddress() {
        return externalIpAddress;
    }

    public void setExternalIpAddress(String externalIpAddress) {
        this.externalIpAddress = externalIpAddress;
    }

    /**
     * Returns null until collect has set a value at least once.
     */
    public Double getDataIngress() {
        return dataIngress;
    }

    public void setDataIngress(Double dataIngress) {
        this.dataIngress = dataIngress;
    }

    public Double getDataEgress() {
        return dataEgress;
    }

    public void setDataEgress(Double dataEgress) {
        this.dataEgress = dataEgress;
    }
}
