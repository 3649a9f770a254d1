// Stand-in for FirebaseUI's FirebaseRecyclerOptions (no FirebaseUI database release for support library 28 is served): query, model class, owner.
package com.firebase.ui.database;

import android.arch.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        // The adapter then listens while the owner is started.
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, modelClass, owner);
        }
    }
}
