/*
 * Reflection helpers that subclasses use to find annotated fields and methods on a collected class
 * and turn their current values into configuration properties and metrics. Discovery walks the
 * class and its superclasses up to, but not including, a limit class. It keeps only members that
 * carry a given annotation, opens them to reflective access, and keys them by the annotation's
 * name or the member's name. The value methods then read one such member from an instance at a
 * timestamp. Metric values go through processMetricValue, which handles null, a single number or
 * string, and MultiMetric collections.
 */
package com.renvora.collector.hidden;

import com.renvora.annotation.ID;
import com.renvora.annotation.Metric;
import com.renvora.annotation.Property;
import com.renvora.annotation.StandardProperty;
import com.renvora.collector.MultiMetric;
import com.renvora.model.ConfigurationProperty;
import com.renvora.model.Sample;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseMapper {

    // Collects declared fields up the hierarchy, stopping before limitSuperClass
    private List<Field> getAllFields(Class<?> clazz, Class<?> limitSuperClass) {
        // Recursion ends when the canonical names match, so the limit must be clazz itself or one
        // of its superclasses. Otherwise the walk passes Object, gets a null superclass and fails
        // with NullPointerException. Each class on the way also needs a canonical name.
        if (clazz.getCanonicalName().equals(limitSuperClass.getCanonicalName())) {
            return Arrays.asList();
        }
        List<Field> result = new ArrayList<>();
        try {
            result.addAll(Arrays.asList(clazz.getDeclaredFields()));
        } catch (SecurityException ex) {
            throw new RuntimeException("Failed to read fields from class: " + clazz.getCanonicalName(), ex);
        }
        // Superclass fields are appended after the subclass's own, so the list runs from clazz
        // upward. The name maps built from it keep the last put, so on a name clash the superclass
        // member wins.
        result.addAll(getAllFields(clazz.getSuperclass(), limitSuperClass));
        return result;
    }

    /**
     * Same upward walk as getAllFields, but collecting declared methods, so an overridden method
     * appears once for each class that declares it.
     */
    private List<Method> getAllMethods(Class<?> clazz, Class<?> limitSuperClass) {
        if (clazz.getCanonicalName().equals(limitSuperClass.getCanonicalName())) {
            return Arrays.asList();
        }
        List<Method> result = new ArrayList<>();
        try {
            result.addAll(Arrays.asList(clazz.getDeclaredMethods()));
        } catch (SecurityException ex) {
            throw new RuntimeException("Failed to read fields from class: " + clazz.getCanonicalName(), ex);
        }
        result.addAll(getAllMethods(clazz.getSuperclass(), limitSuperClass));
        return result;
    }

    protected final Map<String, Field> getIdentifiers(Class<?> clazz, Class<?> limitSuperClass) {
        Map<String, Field> result = new TreeMap<>();
        for (Field f : getFieldsWithAnnotation(clazz, ID.class, limitSuperClass)) {
            ID id = f.getAnnotation(ID.class);
            f.setAccessible(true);
            String idName = id.value();
            if (idName == null || idName.trim().isEmpty()) {
                idName = f.getName();
            }
            result.put(idName, f);
        }
        return result;
    }

    /**
     * Keys are the annotation's type values. If two fields declare the same type, only the one
     * found later in the walk stays.
     */
    protected final Map<StandardProperty.Type, Field> getStandardPropertyFields(Class<?> classToSearch, Class<?> limitSuperclass) {
        Map<StandardProperty.Type, Field> result = new HashMap<>();
        for (Field field : getFieldsWithAnnotation(classToSearch, StandardProperty.class, limitSuperclass)) {
            StandardProperty p = field.getAnnotation(StandardProperty.class);
            result.put(p.value(), field);
        }
        return result;
    }

    protected final Map<String, Field> getPropertyFields(Class<?> classToSearch, Class<?> limitSuperclass) {
        Map<String, Field> result = new HashMap<>();
        for (Field field : getFieldsWithAnnotation(classToSearch, Property.class, limitSuperclass)) {
            Property p = field.getAnnotation(Property.class);
            String propertyName = p.value();
            if (propertyName.trim().isEmpty()) {
                propertyName = field.getName();
            }
            result.put(propertyName, field);
        }
        return result;
    }

    /**
     * The key comes from the annotation's name element, or from the field name when that is blank.
     * Field and method metrics go into separate maps, so both can use the same name at this stage.
     */
    protected final Map<String, Field> getMetricFields(Class<?> classToSearch, Class<?> limitSuperclass) {
        Map<String, Field> result = new HashMap<>();
        for (Field field : getFieldsWithAnnotation(classToSearch, Metric.class, limitSuperclass)) {
            Metric m = field.getAnnotation(Metric.class);
            String metricName = m.name();
            if (metricName.trim().isEmpty()) {
                metricName = field.getName();
            }
            result.put(metricName, field);
        }
        return result;
    }

    /**
     * A blank name falls back to the method name. These methods are later invoked with no
     * arguments, so an annotated method that takes parameters fails at collection time.
     */
    protected final Map<String, Method> getMetricMethods(Class<?> classToSearch, Class<?> limitSuperclass) {
        Map<String, Method> result = new HashMap<>();
        for (Method method : getMethodsWithAnnotation(classToSearch, Metric.class, limitSuperclass)) {
            Metric m = method.getAnnotation(Metric.class);
            String metricName = m.name();
            if (metricName.trim().isEmpty()) {
                metricName = method.getName();
            }
            result.put(metricName, method);
        }
        return result;
    }

    /**
     * setAccessible is called here so that later get and invoke calls also work on private
     * members.
     */
    private List<Field> getFieldsWithAnnotation(Class<?> classToSearch, Class<? extends Annotation> annotationToFind, Class<?> limitSuperClass) {
        List<Field> result = new ArrayList<>();
        for (Field f : getAllFields(classToSearch, limitSuperClass)) {
            if (f.isAnnotationPresent(annotationToFind)) {
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private List<Method> getMethodsWithAnnotation(Class<?> classToSearch, Class<? extends Annotation> annotationToFind, Class<?> limitSuperClass) {
        List<Method> result = new ArrayList<>();
        for (Method m : getAllMethods(classToSearch, limitSuperClass)) {
            if (m.isAnnotationPresent(annotationToFind)) {
                m.setAccessible(true);
                result.add(m);
            }
        }
        return result;
    }

    /**
     * The property name comes from standardPropertyType.getTypeName applied to the value's string
     * form, so the key can differ from value to value. A null field yields null, which callers
     * skip. Reflective access errors are rethrown unchecked.
     */
    protected ConfigurationProperty getStandardProperty(StandardProperty.Type standardPropertyType, Field stdPropertyField, Object stdPropertySource, long timestamp) {
        try {
            Object v = stdPropertyField.get(stdPropertySource);
            if (v == null) {
                return null;
            }
            String value = v.toString();
            return new ConfigurationProperty(standardPropertyType.getTypeName(value), value, timestamp);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            throw new RuntimeException("Failed to read field " + stdPropertyField.getName() + " from class " + stdPropertySource.getClass().getCanonicalName(), ex);
        }
    }

    /**
     * Stores the field's toString under the given name. A null field value returns null so that
     * the caller leaves the entry out.
     */
    protected ConfigurationProperty getProperty(String propertyName, Field propertyField, Object propertySource, long timestamp) {
        try {
            Object v = propertyField.get(propertySource);
            if (v == null) {
                return null;
            }
            String value = v.toString();
            return new ConfigurationProperty(propertyName, value, timestamp);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            throw new RuntimeException("Failed to read field " + propertyField.getName() + " from class " + propertySource.getClass().getCanonicalName(), ex);
        }
    }

    /**
     * Reads the raw field value and leaves all shaping, null handling included, to
     * processMetricValue.
     */
    protected com.renvora.model.Metric getMetric(String metricName, Field metricField, Object metricSource, long timestamp, String sourceName) {
        try {
            Object rawValue = metricField.get(metricSource);
            return processMetricValue(metricName, rawValue, timestamp, sourceName);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            throw new RuntimeException("Failed to read field " + metricField.getName() + " from class " + metricSource.getClass().getCanonicalName(), ex);
        }
    }

    /**
     * An exception thrown inside the metric method arrives as InvocationTargetException and is
     * wrapped together with the method and class names.
     */
    protected com.renvora.model.Metric getMetric(String metricName, Method metricMethod, Object metricSource, long timestamp, String sourceName) {
        try {
            Object rawValue = metricMethod.invoke(metricSource);
            return processMetricValue(metricName, rawValue, timestamp, sourceName);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
            throw new RuntimeException("Failed to invoke method " + metricMethod.getName() + " from class " + metricSource.getClass().getCanonicalName(), ex);
        }
    }

    /**
     * Null gives no metric, and a MultiMetric goes to the overload that builds many samples. Any
     * other value must be a String or a Number, because the cast below throws ClassCastException
     * for anything else.
     */
    protected com.renvora.model.Metric processMetricValue(String metricName, Object rawValue, long timestamp, String sourceName) {
        if (rawValue == null) {
            return null;
        } else if (rawValue instanceof MultiMetric) {
            return processMetricValue(metricName, (MultiMetric) rawValue, sourceName);
        } else {
            // Numbers are widened to double, so Integer 5 becomes 5.0, while strings pass through
            // unchanged.
            Object v = (rawValue instanceof String) ? rawValue : ((Number) rawValue).doubleValue();
            Sample s = Sample.newBuilder()
                    .setTimestamp(timestamp)
                    .setValue(v)
                    .build();

            // The single sample goes into a one-entry map keyed by the timestamp as a decimal
            // string, so timestamp 1000 gives the key "1000".
            com.renvora.model.Metric metric = com.renvora.model.Metric.newBuilder()
                    .setName(metricName)
                    .setSource(sourceName)
                    .setValues(new SingletonMap<>(Long.toString(timestamp), s))
                    .build();
            return metric;
        }
    }

    /**
     * Returns null for an empty MultiMetric. Otherwise each pair handed to the callback becomes a
     * sample keyed by its timestamp string. If two pairs share a timestamp, the HashMap keeps only
     * the last one delivered. Values follow the same String-or-Number rule as single values.
     */
    protected com.renvora.model.Metric processMetricValue(String metricName, MultiMetric<?> multiMetric, String sourceName) {
        if (multiMetric.isEmpty()) {
            return null;
        } else {
            Map<String, Sample> samples = new HashMap<>();
            multiMetric.processAndRemove((timestamp, rawValue) -> {
                Object v = (rawValue instanceof String) ? rawValue : ((Number) rawValue).doubleValue();
                Sample s = Sample.newBuilder()
                        .setTimestamp(timestamp)
                        .setValue(v)
                        .build();
                samples.put(Long.toString(timestamp), s);
            });

            com.renvora.model.Metric metric = com.renvora.model.Metric.newBuilder()
                    .setName(metricName)
                    .setSource(sourceName)
                    .setValues(samples)
                    .build();
            return metric;
        }
    }
}
