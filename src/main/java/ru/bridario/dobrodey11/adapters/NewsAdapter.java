package ru.bridario.dobrodey11.adapters;

import android.arch.paging.PagedListAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.holders.NewsHolder;
import ru.bridario.dobrodey11.models.News;
import ru.bridario.dobrodey11.utils.NewsItemCallback;

/**
 * Shows the pages of news submitted by NewsActivity, one news_item row each.
 */
public class NewsAdapter extends PagedListAdapter<News, NewsHolder> {

    private Context context;

    public NewsAdapter(NewsItemCallback callback, Context context) {
        super(callback);
        this.context = context;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        // An item not loaded yet is null; its row stays as it is.
        News item = getItem(position);
        if (item != null) {
            holder.bind(item, context);
        }
    }
}
