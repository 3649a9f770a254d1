// Stand-in for android.arch.paging DataSource (paging is not served): a source that can be invalidated.
package android.arch.paging;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DataSource<Key, Value> {
    public interface InvalidatedCallback {
        void onInvalidated();
    }

    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }

    private final List<InvalidatedCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean invalid;

    // A callback added after invalidation is told at once, so no invalidation is missed.
    public synchronized void addInvalidatedCallback(@NonNull InvalidatedCallback callback) {
        callbacks.add(callback);
        if (invalid) {
            callback.onInvalidated();
        }
    }

    public synchronized void invalidate() {
        if (invalid) {
            return;
        }
        invalid = true;
        for (InvalidatedCallback callback : callbacks) {
            callback.onInvalidated();
        }
    }

    public synchronized boolean isInvalid() {
        return invalid;
    }
}
