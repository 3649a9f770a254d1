// Stand-in for the Firebase Realtime Database client's OnDisconnect (firebase-database is not served): writes kept until goOffline().
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.queueOnDisconnect(path, Values.toTree(value));
        return Tasks.forResult(null);
    }
}
