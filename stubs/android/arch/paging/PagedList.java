// Stand-in for android.arch.paging PagedList (paging is not served): loaded items, grown page by page.
package android.arch.paging;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Only loaded items (no placeholders). Reading one near either end loads the page before or after
 * on the fetch executor; pages are added on the main thread. A null key, an empty page or a source
 * that never answers ends that side.
 */
public class PagedList<T> extends AbstractList<T> {
    /**
     * Only insertions are reported here; the library's callback also has onChanged and onRemoved.
     */
    public abstract static class Callback {
        public abstract void onInserted(int position, int count);
    }

    public static class Config {
        int pageSize;
        int prefetchDistance;
        int initialLoadSizeHint;
        boolean enablePlaceholders;

        public static final class Builder {
            private final Config config = new Config();

            public Builder setPageSize(int pageSize) {
                config.pageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                config.prefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                config.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                config.enablePlaceholders = enablePlaceholders;
                return this;
            }

            /**
             * Unset fields stay 0 or false in this stub. The library's build instead defaults the
             * prefetch distance to the page size, the initial hint to three pages and placeholders
             * to on, and it rejects a page size below 1.
             */
            public Config build() {
                return config;
            }
        }
    }

    private final PageKeyedDataSource<Object, T> source;
    private final Config config;
    private final Executor fetchExecutor;
    private final Handler mainHandler;
    private final List<T> items;
    private final List<Callback> callbacks = new ArrayList<>();
    private final Object[] keys; // page keys before and after
    private final boolean[] loading = new boolean[2];
    // Lowest and highest indices read, shifted when a page is prepended.
    private int lowest = Integer.MAX_VALUE;
    private int highest = -1;

    PagedList(PageKeyedDataSource<Object, T> source, Config config, Executor fetchExecutor,
            Handler mainHandler, List<T> items, Object prevKey, Object nextKey) {
        this.source = source;
        this.config = config;
        this.fetchExecutor = fetchExecutor;
        this.mainHandler = mainHandler;
        this.items = new ArrayList<>(items);
        keys = new Object[] {prevKey, nextKey};
    }

    @Override
    public T get(int index) {
        T item = items.get(index);
        lowest = Math.min(lowest, index);
        highest = Math.max(highest, index);
        loadAround();
        return item;
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * The library holds list callbacks weakly through addWeakCallback; this stub keeps strong
     * references until removeCallback.
     */
    public void addCallback(@NonNull Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(@NonNull Callback callback) {
        callbacks.remove(callback);
    }

    private void loadAround() {
        if (!source.isInvalid()) {
            load(0, lowest < config.prefetchDistance);
            load(1, highest >= items.size() - config.prefetchDistance);
        }
    }

    // Side 0 is before, 1 is after; one load per side at a time.
    private void load(final int side, boolean near) {
        if (!near || keys[side] == null || loading[side]) {
            return;
        }
        loading[side] = true;
        final PageKeyedDataSource.LoadParams<Object> params =
                new PageKeyedDataSource.LoadParams<>(keys[side], config.pageSize);
        final PageKeyedDataSource.LoadCallback<Object, T> callback =
                new PageKeyedDataSource.LoadCallback<Object, T>() {
            @Override
            public void onResult(@NonNull List<T> data, final Object adjacentPageKey) {
                final List<T> page = new ArrayList<>(data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        add(side, page, adjacentPageKey);
                    }
                });
            }
        };
        fetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (side == 0) {
                    source.loadBefore(params, callback);
                } else {
                    source.loadAfter(params, callback);
                }
            }
        });
    }

    private void add(int side, List<T> page, Object key) {
        if (source.isInvalid()) {
            return;
        }
        loading[side] = false;
        keys[side] = page.isEmpty() ? null : key;
        int position = side == 0 ? 0 : items.size();
        items.addAll(position, page);
        if (side == 0) {
            lowest += page.size();
            highest += page.size();
        }
        if (!page.isEmpty()) {
            for (Callback callback : callbacks) {
                callback.onInserted(position, page.size());
            }
        }
        loadAround();
    }
}
