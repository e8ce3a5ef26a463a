/*
 * Turns one collected object into an ObjectDetails record holding its name, source, type,
 * identifiers, configuration properties, metrics, components and relations. The constructor looks
 * up, once per collected class, the reflective fields and methods that feed each section, so an
 * extraction only reads values through them. extractObjectDetails checks the instance type and
 * hands off to the private builder. For each component, the builder asks the shared
 * ShadowMapperProvider for a component mapper. For each relation, it asks for the related object's
 * mapper and reads that mapper's cached id fields to build the relation identifiers.
 */
package com.renvora.collector.hidden;

import com.renvora.annotation.StandardProperty;
import com.renvora.collectionengine.common.ObjectBuilder;
import com.renvora.collector.CollectedComponent;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.ObjectType;
import com.renvora.collector.RelationType;
import com.renvora.model.ConfigurationProperty;
import com.renvora.model.Metric;
import com.renvora.model.ObjectDetails;
import com.renvora.model.Relation;
import com.renvora.model.RelationProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShadowObjectMapper<T extends CollectedObject> extends BaseMapper {

    //extracts data from collected objects

    private final Class<T> collectedClass;
    private final String sourceName;
    private final ObjectType objectType;

    /**
     * Each map is keyed by the name its value is published under. The maps are filled in the
     * constructor and reused for every instance that is extracted.
     */
    private final Map<String, Field> idFields;
    private final Map<String, Field> propertyFields;
    private final Map<String, Field> metricFields;
    private final Map<String, Method> metricMethods;
    private final Map<StandardProperty.Type, Field> standardPropertyFields;

    /**
     * Shared lookup used only during extraction, to find mappers for components and for related
     * objects. The constructor stores it but does not call it.
     */
    private final ShadowMapperProvider mapperProvider;

    public ShadowObjectMapper(Class<T> collectedClass, String sourceName, ShadowMapperProvider mapperProvider) {
        //cache the maps of fields
        this.mapperProvider = mapperProvider;
        this.collectedClass = collectedClass;
        this.sourceName = sourceName;
        CollectedObject.Type typeAnnotation = collectedClass.getAnnotation(CollectedObject.Type.class);
        if (typeAnnotation == null) {
            // A class without the Type annotation has no object type to publish, so construction
            // fails at once rather than at the first extraction.
            throw new NullPointerException("The given collected class: "
                + collectedClass.getCanonicalName() + " does not have the "
                + "required CollectedObject.Type annotation");
        }
        this.objectType = typeAnnotation.value();
        this.idFields = getIdentifiers(collectedClass, CollectedObject.class);
        this.propertyFields = getPropertyFields(collectedClass, CollectedObject.class);
        this.standardPropertyFields = getStandardPropertyFields(collectedClass, CollectedObject.class);
        this.metricFields = getMetricFields(collectedClass, CollectedObject.class);
        this.metricMethods = getMetricMethods(collectedClass, CollectedObject.class);

    }

    public ObjectDetails extractObjectDetails(CollectedObject obj, long timestamp) {
        // Subclasses of the mapped class are accepted. This check is what makes the unchecked cast
        // below hold.
        if (!collectedClass.isAssignableFrom(obj.getClass())) {
            throw new IllegalArgumentException("Cannot bind an instance of "
                + obj.getClass().getCanonicalName() + " with a mapper "
                + "for " + collectedClass.getCanonicalName());
        }

        return extractObjectDetailsSafe((T) obj, timestamp);

    }

    private ObjectDetails extractObjectDetailsSafe(T instance, long timestamp) {
        ObjectDetails result = new ObjectDetails();
        result.setComponents(new ArrayList<>());
        result.setName(instance.getName());
        result.setSource(sourceName);
        // The type written is the annotation's type name, not the Java class name.
        result.setType(objectType.typeName);

        for (Map.Entry<String, Field> idEntry : idFields.entrySet()) {
            String idName = idEntry.getKey();
            Field idField = idEntry.getValue();
            //build an identifier
            //require the identifier to be a non-null String
            Object fieldValue;
            try {
                fieldValue = idField.get(instance);
            } catch (IllegalAccessException | IllegalArgumentException ex) {
                throw new RuntimeException("Failed to read id field: "
                    + idName + " in class " + collectedClass.getCanonicalName()
                    , ex);
            }
            // Every one of the object's own ids must be present, and a missing one aborts the
            // whole extraction. Null ids of related objects further down are skipped instead.
            if (fieldValue == null) {
                throw new RuntimeException("Found null value for field: "
                    + idField.getName() + " in class "
                    + collectedClass.getCanonicalName() + "\n\n"
                    + "Id values cannot be null");
            }
            if (!(fieldValue instanceof String)) {
                throw new RuntimeException("Found non-String value for field: "
                    + idName + " in class "
                    + collectedClass.getCanonicalName() + "\n\n"
                    + "Id fields must be strings");
            }
            ObjectBuilder.addIdentifier(result, idName, fieldValue.toString());
        }
        // The configuration map is created only when at least one property source exists. Objects
        // without properties keep whatever ObjectDetails holds by default.
        if (!propertyFields.isEmpty() || !standardPropertyFields.isEmpty()) {
            result.setConfiguration(new HashMap<>());
        }

        // Standard properties are added first and ordinary properties second, both keyed by
        // property name. If both produce the same name, the ordinary property replaces the
        // standard one. A null result from the helper adds nothing.
        for (Map.Entry<StandardProperty.Type, Field> fEntry : standardPropertyFields.entrySet()) {
            ConfigurationProperty prop
                = getStandardProperty(fEntry.getKey(), fEntry.getValue(), instance, timestamp);
            if (prop != null) {
                result.getConfiguration().put(prop.getName(), prop);
            }
        }

        for (Map.Entry<String, Field> fEntry : propertyFields.entrySet()) {
            ConfigurationProperty prop
                = getProperty(fEntry.getKey(), fEntry.getValue(), instance, timestamp);
            if (prop != null) {
                result.getConfiguration().put(prop.getName(), prop);
            }
        }

        if (!metricFields.isEmpty()) {
            result.setMetrics(new HashMap<>());
        }

        for (Map.Entry<String, Field> fEntry : metricFields.entrySet()) {
            Metric metric
                = getMetric(fEntry.getKey(), fEntry.getValue(), instance, timestamp, sourceName);
            if (metric != null) {
                result.getMetrics().put(metric.getName(), metric);
            }
        }
        // This creates the map only when method metrics exist and no field metrics did, so metrics
        // already added from fields are kept. For example, one metric field plus two metric
        // methods gives one map with all three entries. If a method metric has the same name as a
        // field metric, the method value wins.
        if (!metricMethods.isEmpty() && metricFields.isEmpty()) {
            result.setMetrics(new HashMap<>());

        }

        for (Map.Entry<String, Method> mEntry : metricMethods.entrySet()) {
            Metric metric
                = getMetric(mEntry.getKey(), mEntry.getValue(), instance, timestamp, sourceName);
            if (metric != null) {
                result.getMetrics().put(metric.getName(), metric);
            }
        }

        // A fresh list replaces the one set at the start only when the instance reports
        // components, so the components list is always set.
        if (instance.getComponentCount() > 0) {
            result.setComponents(new ArrayList<>());
        }

        // Each component may be of a different class, so a mapper is looked up for each component
        // rather than cached here.
        instance.forEachComponent((CollectedComponent component) -> {
            ShadowComponentMapper componentMapper
                = mapperProvider.getMapperForComponent(component);
            result.getComponents().add(componentMapper.extractComponent(component, timestamp));
        });

        if (instance.getRelationCount() > 0) {
            result.setRelations(new ArrayList<>());
        }

        instance.forEachRelation((RelationType relationType, CollectedObject relatedObject) -> {
            // This reads the other mapper's private id fields directly, which Java allows because
            // both mappers are the same class.
            ShadowObjectMapper otherMapper = mapperProvider.getMapperForObject(relatedObject);
            Map<String, Field> otherIds = otherMapper.idFields;
            Map<String, RelationProperty> ids = new HashMap<>();

            for (Map.Entry<String, Field> otherIdEntry : otherIds.entrySet()) {
                try {
                    Object idValue = otherIdEntry.getValue().get(relatedObject);
                    // Null ids of the related object are left out of the relation instead of
                    // failing, and non-null values of any type are turned into strings. A relation
                    // can therefore carry fewer ids than the related class declares.
                    if (idValue == null) {
                        continue;
                    }
                    ids.put(otherIdEntry.getKey(),
                        new RelationProperty(otherIdEntry.getKey(), idValue.toString()));
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    throw new RuntimeException(
                        "Failed to read value from field: "
                        + otherIdEntry.getValue().getName() + " "
                        + "in class: " + relatedObject.getClass().getCanonicalName(),
                        ex);
                }
            }

            // The relation identifies the related object by its object type name plus the
            // collected id values, not by a reference to the object.
            Relation relation = new Relation(relationType.typeName, otherMapper.objectType.typeName, ids);
            ObjectBuilder.addRelation(result, relation);

        });

        return result;

    }

}
