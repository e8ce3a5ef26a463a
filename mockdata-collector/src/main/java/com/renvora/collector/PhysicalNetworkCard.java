package com.renvora.collector;

/**
 * This class serves as an example for a collected component.
 * Components are attached to collected objects through addComponent.
 */
@CollectedComponent.Type(ComponentType.PhysicalNic) // Needed so that the framework knows the type of each component
public class PhysicalNetworkCard extends CollectedComponent {
    /**
     * Has no id field of its own. MockDataCollector attaches each card to its machine through
     * addComponent.
     */
    public PhysicalNetworkCard(String name) {
        super(name);
    }
}
