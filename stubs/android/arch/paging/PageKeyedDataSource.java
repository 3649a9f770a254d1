// Stand-in for android.arch.paging PageKeyedDataSource (paging is not served): pages linked by keys.
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {
    public static class LoadInitialParams<Key> {
        public final int requestedLoadSize;
        public final boolean placeholdersEnabled;

        LoadInitialParams(int requestedLoadSize, boolean placeholdersEnabled) {
            this.requestedLoadSize = requestedLoadSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadParams<Key> {
        public final Key key;
        public final int requestedLoadSize;

        LoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    // Callbacks may be called from any thread, at any time.
    public abstract static class LoadInitialCallback<Key, Value> {
        /**
         * Only this short form is here; the library's callback also has an onResult taking
         * position and total count, used for placeholders.
         */
        public abstract void onResult(@NonNull List<Value> data, @Nullable Key previousPageKey,
                @Nullable Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        public abstract void onResult(@NonNull List<Value> data, @Nullable Key adjacentPageKey);
    }

    public abstract void loadInitial(@NonNull LoadInitialParams<Key> params,
            @NonNull LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(@NonNull LoadParams<Key> params,
            @NonNull LoadCallback<Key, Value> callback);

    public abstract void loadAfter(@NonNull LoadParams<Key> params,
            @NonNull LoadCallback<Key, Value> callback);
}
