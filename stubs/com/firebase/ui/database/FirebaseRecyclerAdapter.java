// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (no FirebaseUI database release for support library 28 is served): a list kept in step with a query.
package com.firebase.ui.database;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    // The query's children in its order.
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    /**
     * The library's adapter also calls an overridable onDataChanged when data arrives; this stub
     * has no such hook.
     */
    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int i = previousChildName == null ? 0 : indexOf(previousChildName) + 1;
            snapshots.add(i, snapshot);
            notifyItemInserted(i);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int i = indexOf(snapshot.getKey());
            snapshots.set(i, snapshot);
            notifyItemChanged(i);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int i = indexOf(snapshot.getKey());
            snapshots.remove(i);
            notifyItemRemoved(i);
        }

        // Children are ordered by key, so they never move.
        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        // Errors are dropped in this stub, whereas the library's adapter passes them to an
        // overridable onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            // Listens while the owner is started; a second start or stop does nothing.
            options.owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) {
                        startListening();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        stopListening();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addChildEventListener(listener);
        }
    }

    // Detaches and empties the list; the next start fills it again.
    public void stopListening() {
        if (listening) {
            listening = false;
            options.query.removeEventListener(listener);
            snapshots.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) return i;
        }
        return -1;
    }
}
