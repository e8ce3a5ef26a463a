/*
 * Turns a collected component instance into ComponentDetails by reflection. The constructor
 * requires the CollectedComponent.Type annotation. It caches, once per class, the property,
 * standard property and metric members declared between the class and CollectedComponent.
 * extractComponent checks the instance's type, then fills in name, type, configuration and metrics
 * from those cached members, reading their values at the given timestamp.
 */
package com.renvora.collector.hidden;

import com.renvora.annotation.StandardProperty;
import com.renvora.collector.CollectedComponent;
import com.renvora.collector.ComponentType;
import com.renvora.model.ComponentDetails;
import com.renvora.model.ConfigurationProperty;
import com.renvora.model.Metric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShadowComponentMapper<T extends CollectedComponent> extends BaseMapper {

    private final Class<T> collectedClass;

    private final String sourceName;

    private final ComponentType componentType;

    private final Map<String, Field> propertyFields;

    private final Map<String, Field> metricFields;

    private final Map<String, Method> metricMethods;

    private final Map<StandardProperty.Type, Field> standardPropertyFields;

    /**
     * A class without CollectedComponent.Type is rejected with NullPointerException. Using
     * CollectedComponent as the limit keeps its own members out of every scan.
     */
    public ShadowComponentMapper(Class<T> collectedClass, String sourceName) {
        this.collectedClass = collectedClass;
        this.sourceName = sourceName;
        CollectedComponent.Type typeAnnotation = collectedClass.getAnnotation(CollectedComponent.Type.class);

        if (typeAnnotation == null) {
            throw new NullPointerException("The given collected class: " + collectedClass.getCanonicalName() + " does not have the "
                    + "required CollectedComponent.Type annotation");
        }
        this.componentType = typeAnnotation.value();
        this.propertyFields = getPropertyFields(collectedClass, CollectedComponent.class);
        this.metricFields = getMetricFields(collectedClass, CollectedComponent.class);
        this.metricMethods = getMetricMethods(collectedClass, CollectedComponent.class);
        this.standardPropertyFields = getStandardPropertyFields(collectedClass, CollectedComponent.class);
    }

    private List<Field> getAllFields(Class<?> clazz, Class<?> limitSuperClass) {
        if (clazz.getCanonicalName().equals(limitSuperClass.getCanonicalName())) {
            return Arrays.asList();
        }
        List<Field> result = new ArrayList<>();
        try {
            result.addAll(Arrays.asList(clazz.getDeclaredFields()));
        } catch (SecurityException ex) {
            throw new RuntimeException("Failed to read fields from class: " + clazz.getCanonicalName(), ex);
        }
        result.addAll(getAllFields(clazz.getSuperclass(), limitSuperClass));
        return result;
    }

    @SuppressWarnings("unchecked")
    public ComponentDetails extractComponent(CollectedComponent obj, long timestamp) {
        // Guards the unchecked cast below. Instances of subclasses of collectedClass are accepted
        // as well.
        if (!collectedClass.isAssignableFrom(obj.getClass())) {
            throw new IllegalArgumentException("Cannot bind an instance of " + obj.getClass().getCanonicalName()
                    + " with a mapper for " + collectedClass.getCanonicalName());
        }
        return createBindingSafe((T) obj, timestamp);
    }

    private ComponentDetails createBindingSafe(T instance, long timestamp) {
        ComponentDetails result = new ComponentDetails();
        instance.setShadowComponent(result);
        result.setName(instance.getName());
        result.setType(componentType.typeName);

        // The configuration map is created only when some property member exists, so a class
        // without property fields leaves configuration unset rather than empty.
        if (!propertyFields.isEmpty() || !standardPropertyFields.isEmpty()) {
            result.setConfiguration(new HashMap<>());
        }

        // Standard properties go in first and plain properties after them. A plain property whose
        // name equals a standard property's derived name therefore replaces it.
        for (Map.Entry<StandardProperty.Type, Field> fEntry : standardPropertyFields.entrySet()) {
            ConfigurationProperty prop = getStandardProperty(fEntry.getKey(), fEntry.getValue(), instance, timestamp);
            if (prop != null) {
                result.getConfiguration().put(prop.getName(), prop);
            }
        }

        for (Map.Entry<String, Field> fEntry : propertyFields.entrySet()) {
            ConfigurationProperty prop = getProperty(fEntry.getKey(), fEntry.getValue(), instance, timestamp);
            if (prop != null) {
                result.getConfiguration().put(prop.getName(), prop);
            }
        }

        // The metrics map is created when metric fields exist. The method branch below creates it
        // only when no field branch did, so metrics from fields are not discarded.
        if (!metricFields.isEmpty()) {
            result.setMetrics(new HashMap<>());
        }

        for (Map.Entry<String, Field> fEntry : metricFields.entrySet()) {
            Metric metric = getMetric(fEntry.getKey(), fEntry.getValue(), instance, timestamp, sourceName);
            // Skips fields whose value is null or an empty MultiMetric.
            if (metric != null) {
                result.getMetrics().put(metric.getName(), metric);
            }
        }

        if (!metricMethods.isEmpty() && metricFields.isEmpty()) {
            result.setMetrics(new HashMap<>());
        }

        // Method metrics are added after field metrics, so a method metric with the same name
        // overwrites the field metric.
        for (Map.Entry<String, Method> mEntry : metricMethods.entrySet()) {
            Metric metric = getMetric(mEntry.getKey(), mEntry.getValue(), instance, timestamp, sourceName);
            if (metric != null) {
                result.getMetrics().put(metric.getName(), metric);
            }
        }

        return result;
    }
}
