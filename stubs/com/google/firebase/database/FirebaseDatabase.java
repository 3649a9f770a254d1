// Stand-in for the Firebase Realtime Database client (firebase-database is not served and no server can be had): one in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    // Guards the tree, the listeners and the onDisconnect queue (reads may come from any thread).
    static final Object LOCK = new Object();
    // Key order: keys that are 32-bit integers first, by number, then the rest as strings.
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };
    static final List<Query.Listen> LISTENS = new ArrayList<>();
    // The whole tree: key-ordered maps never changed once built, String/Long/Double/Boolean leaves.
    private static Object root;
    private static final List<Object[]> onDisconnect = new ArrayList<>();
    private static long lastPush;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    // The connection drops: the server applies the writes queued with onDisconnect().
    public void goOffline() {
        synchronized (LOCK) {
            for (Object[] w : onDisconnect) {
                write((String) w[0], w[1]);
            }
            onDisconnect.clear();
        }
    }

    static void queueOnDisconnect(String path, Object value) {
        synchronized (LOCK) {
            onDisconnect.add(new Object[]{path, value});
        }
    }

    static Object read(String path) {
        synchronized (LOCK) {
            return at(root, path);
        }
    }

    // Replaces the value at path (null removes it) and tells every listener what changed.
    static void write(String path, Object value) {
        synchronized (LOCK) {
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
            for (Query.Listen l : LISTENS) {
                l.update();
            }
        }
    }

    static void unlisten(Object listener) {
        synchronized (LOCK) {
            for (int i = LISTENS.size() - 1; i >= 0; i--) {
                if (LISTENS.get(i).listener == listener) {
                    LISTENS.remove(i).active = false;
                }
            }
        }
    }

    // A key that sorts after every earlier one and is never an integer.
    static String pushKey() {
        synchronized (LOCK) {
            lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
            return String.format(Locale.ROOT, "-%016x", lastPush);
        }
    }

    static Object at(Object node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof TreeMap ? ((TreeMap) node).get(key) : null;
        }
        return node;
    }

    // Copies the maps along the path, so snapshots already handed out never change.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEYS);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Long asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? n : null;
    }
}
