// Stand-in for android.arch.paging LivePagedListBuilder (paging is not served): LiveData of paged lists.
package android.arch.paging;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Executor;

public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;
    private Executor fetchExecutor;

    public LivePagedListBuilder(@NonNull DataSource.Factory<Key, Value> factory,
            @NonNull PagedList.Config config) {
        this.factory = factory;
        this.config = config;
    }

    public LivePagedListBuilder<Key, Value> setFetchExecutor(@NonNull Executor fetchExecutor) {
        this.fetchExecutor = fetchExecutor;
        return this;
    }

    // On first activation, and after each invalidation, a new source's first page gives a new list.
    @NonNull
    public LiveData<PagedList<Value>> build() {
        // If setFetchExecutor is never called, this stub keeps a null executor; the library
        // instead falls back to its IO thread pool.
        final Executor executor = fetchExecutor;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new LiveData<PagedList<Value>>() {
            private boolean started;

            @Override
            protected void onActive() {
                if (!started) {
                    started = true;
                    load();
                }
            }

            private void load() {
                executor.execute(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // Only page-keyed sources are supported.
                        final PageKeyedDataSource<Object, Value> source =
                                (PageKeyedDataSource<Object, Value>) (DataSource) factory.create();
                        source.addInvalidatedCallback(new DataSource.InvalidatedCallback() {
                            @Override
                            public void onInvalidated() {
                                load();
                            }
                        });
                        source.loadInitial(new PageKeyedDataSource.LoadInitialParams<Object>(
                                config.initialLoadSizeHint, config.enablePlaceholders),
                                new PageKeyedDataSource.LoadInitialCallback<Object, Value>() {
                            @Override
                            public void onResult(@NonNull List<Value> data, Object previousPageKey,
                                    Object nextPageKey) {
                                final PagedList<Value> list = new PagedList<>(source, config,
                                        executor, mainHandler, data, previousPageKey, nextPageKey);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!source.isInvalid()) {
                                            setValue(list);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        };
    }
}
