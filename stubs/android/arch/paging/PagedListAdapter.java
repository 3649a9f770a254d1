// Stand-in for android.arch.paging PagedListAdapter (paging is not served): RecyclerView adapter over a PagedList.
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

// Swapping lists redraws all rows, so the item callback is not consulted.
public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private PagedList<T> list;
    private final PagedList.Callback listCallback = new PagedList.Callback() {
        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }
    };

    protected PagedListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
    }

    public void submitList(@Nullable PagedList<T> pagedList) {
        if (list != null) {
            list.removeCallback(listCallback);
        }
        list = pagedList;
        if (list != null) {
            list.addCallback(listCallback);
        }
        notifyDataSetChanged();
    }

    @Nullable
    public PagedList<T> getCurrentList() {
        return list;
    }

    // Reads through the list, so binding rows near an end loads more.
    @Nullable
    protected T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
