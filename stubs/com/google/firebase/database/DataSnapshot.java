// Stand-in for the Firebase Realtime Database client's DataSnapshot (firebase-database is not served): an unchanging value at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps one unchanging tree node; getValue() always gives nested maps here, whereas Firebase
 * returns a List for nodes with array-like integer keys.
 */
public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return getRef().getKey();
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return Values.raw(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.fromTree(value, valueType);
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? ((Map<?, ?>) value).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof TreeMap) {
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) value).entrySet()) {
                list.add(new DataSnapshot(Query.join(path, e.getKey()), e.getValue()));
            }
        }
        return list;
    }
}
