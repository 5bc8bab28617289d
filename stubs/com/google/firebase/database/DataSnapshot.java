// Stand-in for Firebase's com.google.firebase.database.DataSnapshot (Firebase's Android SDK is not
// served by any registry reached here): an unchanging copy of the data at a location or query.
// getValue(Class) fills a new instance of a plain class, matching the keys to its field names.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;   // a query's order for getChildren, null for key order

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    // String, Boolean, Long, Double or Map as stored; null when there is no data.
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String k = key;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            k = segment;
        }
        return new DataSnapshot(k, node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (String k : Query.sortedKeys(map, orderBy)) list.add(new DataSnapshot(k, map.get(k), null));
        }
        return list;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (type.isInstance(v)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
        }
        if (v instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            Map<?, ?> map = (Map<?, ?>) v;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object target = constructor.newInstance();
                // Fields are set directly, private ones too, and setters, @Exclude and
                // @PropertyName are ignored, while the real SDK maps through public fields and
                // setters and honours those annotations.
                for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                        Object fieldValue = convert(map.get(f.getName()), f.getType());
                        if (fieldValue == null) continue;
                        f.setAccessible(true);
                        f.set(target, fieldValue);
                    }
                }
                return target;
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot map data onto " + type.getName()
                        + ": it needs a no-argument constructor");
            }
        }
        throw new DatabaseException("Cannot convert a value of type " + v.getClass().getName()
                + " to type " + type.getName());
    }
}
