// Stand-in for the Firebase Realtime Database client's DatabaseReference (firebase-database is not served): a location in the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, 0, 0);
    }

    public DatabaseReference child(String pathString) {
        String p = path;
        for (String key : pathString.split("/")) {
            // As the real client (which throws DatabaseException): these characters are no key's.
            if (key.matches(".*[.#$\\[\\]].*")) {
                throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString);
            }
            if (!key.isEmpty()) p = join(p, key);
        }
        return new DatabaseReference(p);
    }

    // Null at the root.
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    // The write is applied at once; null removes the value.
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, Values.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }
}
