/*
 * Paging factory that builds a new NewsPageKeyedDataSource each time the paging library asks for
 * one, using the context and starting id given to the constructor. Each create() also replaces
 * mutableLiveData with a new instance and posts the source to it. That field is therefore null
 * before the first create(), and its value arrives asynchronously.
 */
package ru.bridario.dobrodey11.data_sources;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.content.Context;

import ru.bridario.dobrodey11.models.News;

public class NewsDataSourceFactory extends DataSource.Factory<Integer, News> {
    public MutableLiveData<NewsPageKeyedDataSource> mutableLiveData;
    private Context context;
    private String lastID;

    public NewsDataSourceFactory(Context context, String lastID){
        this.context = context;
        this.lastID = lastID;
    }

    @Override
    public DataSource<Integer, News> create() {
        NewsPageKeyedDataSource newsPageKeyedDataSource = new NewsPageKeyedDataSource(context, lastID);
        mutableLiveData = new MutableLiveData<>();
        mutableLiveData.postValue(newsPageKeyedDataSource);
        return newsPageKeyedDataSource;
    }
}
