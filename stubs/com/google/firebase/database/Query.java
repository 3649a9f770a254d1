// Stand-in for the Firebase Realtime Database client's Query (firebase-database is not served): a location with key order, range and limit.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Filters the in-process tree by range and limit and compares results for each listener; listeners
 * never get onCancelled or onChildMoved here, while Firebase raises onCancelled when, for
 * instance, the server denies a read.
 */
public class Query {
    final String path;
    private final String start, end;
    private final int first, last;

    Query(String path, String start, String end, int first, int last) {
        this.path = path;
        this.start = start;
        this.end = end;
        this.first = first;
        this.last = last;
    }

    // Children are always in key order, so this keeps the query as it is.
    public Query orderByKey() {
        return new Query(path, start, end, first, last);
    }

    public Query startAt(String key) {
        return new Query(path, key, end, first, last);
    }

    public Query endAt(String key) {
        return new Query(path, start, key, first, last);
    }

    /**
     * Here a limit of zero or less means no limit, and a new limit quietly replaces an earlier
     * one; Firebase throws in both cases.
     */
    public Query limitToFirst(int n) {
        return new Query(path, start, end, n, 0);
    }

    public Query limitToLast(int n) {
        return new Query(path, start, end, 0, n);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        synchronized (FirebaseDatabase.LOCK) {
            new Listen(this, listener).update();
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(listener);
        return listener;
    }

    /**
     * This drops the listener from every query it was added to; Firebase removes it only from the
     * location it is called on.
     */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    private void listen(Object listener) {
        synchronized (FirebaseDatabase.LOCK) {
            Listen l = new Listen(this, listener);
            l.update();
            FirebaseDatabase.LISTENS.add(l);
        }
    }

    // The node at the location, its children cut to the range and the limit.
    @SuppressWarnings("unchecked")
    Object result() {
        Object node = FirebaseDatabase.read(path);
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> all = (TreeMap<String, Object>) node;
        TreeMap<String, Object> cut = new TreeMap<>(FirebaseDatabase.KEYS);
        int max = last > 0 ? last : first > 0 ? first : Integer.MAX_VALUE;
        Iterator<Map.Entry<String, Object>> it =
                (last > 0 ? all.descendingMap() : all).entrySet().iterator();
        while (it.hasNext() && cut.size() < max) {
            Map.Entry<String, Object> e = it.next();
            if ((start == null || FirebaseDatabase.KEYS.compare(e.getKey(), start) >= 0)
                    && (end == null || FirebaseDatabase.KEYS.compare(e.getKey(), end) <= 0)) {
                cut.put(e.getKey(), e.getValue());
            }
        }
        return cut.isEmpty() ? null : cut;
    }

    static String join(String path, String key) {
        return path.isEmpty() ? key : path + "/" + key;
    }

    // One listener on one query: keeps the result last delivered and posts what changed since.
    static final class Listen {
        private static final int VALUE = 0, ADDED = 1, CHANGED = 2, REMOVED = 3;
        final Object listener;
        volatile boolean active = true;
        private final Query query;
        private Object last;
        private boolean fresh = true;

        Listen(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        // Called under the lock after the listener is added and after every write.
        void update() {
            Object now = query.result();
            if (listener instanceof ValueEventListener) {
                if (fresh || (now == null ? last != null : !now.equals(last))) {
                    post(VALUE, new DataSnapshot(query.path, now), null);
                }
            } else {
                Map<String, Object> was = children(last), is = children(now);
                for (Map.Entry<String, Object> e : was.entrySet()) {
                    if (!is.containsKey(e.getKey())) post(REMOVED, snapshot(e), null);
                }
                String prev = null;
                for (Map.Entry<String, Object> e : is.entrySet()) {
                    if (!was.containsKey(e.getKey())) post(ADDED, snapshot(e), prev);
                    prev = e.getKey();
                }
                prev = null;
                for (Map.Entry<String, Object> e : is.entrySet()) {
                    Object old = was.get(e.getKey());
                    if (old != null && !old.equals(e.getValue())) post(CHANGED, snapshot(e), prev);
                    prev = e.getKey();
                }
            }
            last = now;
            fresh = false;
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object value) {
            return value instanceof TreeMap
                    ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
        }

        private DataSnapshot snapshot(Map.Entry<String, Object> e) {
            return new DataSnapshot(join(query.path, e.getKey()), e.getValue());
        }

        // Callbacks run on the main thread, after the call returns; a removed listener gets none.
        private void post(final int kind, final DataSnapshot s, final String prev) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!active) return;
                    if (kind == VALUE) {
                        ((ValueEventListener) listener).onDataChange(s);
                        return;
                    }
                    ChildEventListener c = (ChildEventListener) listener;
                    if (kind == ADDED) {
                        c.onChildAdded(s, prev);
                    } else if (kind == CHANGED) {
                        c.onChildChanged(s, prev);
                    } else {
                        c.onChildRemoved(s);
                    }
                }
            });
        }
    }
}
