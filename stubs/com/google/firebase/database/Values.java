// Part of the Firebase Realtime Database stand-in (firebase-database is not served): turns Java values and beans into tree values and back.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reflection over public getters, setters and fields turns beans into tree maps and back; failures
 * throw IllegalArgumentException or RuntimeException here, where Firebase throws
 * DatabaseException.
 */
final class Values {

    private Values() {
    }

    // Leaves become String, Long, Double or Boolean; maps, lists (keys "0", "1"...) and beans
    // become key-ordered maps; nulls and empty maps are dropped.
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double) return v;
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> in = new LinkedHashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                in.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                in.put(String.valueOf(i), list.get(i));
            }
        } else {
            // An enum lands here and is stored as a bean of its getters; Firebase stores an enum
            // by its name.
            try {
                for (Method m : v.getClass().getMethods()) {
                    String name = m.getName();
                    int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (skip > 0 && name.length() > skip && m.getParameterTypes().length == 0
                            && !Modifier.isStatic(m.getModifiers())
                            && m.getDeclaringClass() != Object.class) {
                        in.put(Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1),
                                m.invoke(v));
                    }
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) in.put(f.getName(), f.get(v));
                }
            } catch (Exception e) {
                throw new RuntimeException("Can't store " + v.getClass().getName(), e);
            }
        }
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEYS);
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) out.put(e.getKey(), child);
        }
        return out.isEmpty() ? null : out;
    }

    // A tree value as the given type: numbers converted, a map as a bean through its public
    // no-argument constructor and its setters or public fields.
    static Object fromTree(Object v, Class<?> c) {
        if (v == null) return null;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
        }
        if (c == boolean.class) c = Boolean.class;
        if (c.isInstance(v)) return raw(v);
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + v.getClass().getSimpleName()
                    + " to " + c.getName());
        }
        try {
            // A List-typed property fails here, since an interface has no constructor; Firebase
            // fills List properties from array-like nodes.
            Object bean = c.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String key = (String) e.getKey();
                Method setter = null;
                for (Method m : c.getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(key.charAt(0))
                            + key.substring(1)) && m.getParameterTypes().length == 1) setter = m;
                }
                if (setter != null) {
                    setter.invoke(bean, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                } else {
                    for (Field f : c.getFields()) {
                        if (f.getName().equals(key)) f.set(bean, fromTree(e.getValue(), f.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't build " + c.getName(), e);
        }
    }

    // A node as nested Map<String, Object> in key order, a leaf as it is.
    static Object raw(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            out.put((String) e.getKey(), raw(e.getValue()));
        }
        return out;
    }
}
