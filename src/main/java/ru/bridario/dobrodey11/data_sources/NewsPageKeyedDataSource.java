/*
 * Pages news items out of the Firebase "news" node, ordered by key, for the paging library. The
 * constructor picks the starting key: the first line of a saved file in the app's external files
 * directory, or lastID when that file is absent. loadInitial, loadBefore and loadAfter each run a
 * one-shot query and pass the resulting News list to their callback. They share firstKey, prevKey
 * and nextKey as fields instead of reading the keys in params. loadInitial must therefore run
 * first, since loadBefore reads firstKey and loadAfter reads nextKey.
 */
package ru.bridario.dobrodey11.data_sources;

import android.arch.paging.PageKeyedDataSource;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.bridario.dobrodey11.models.News;
import ru.bridario.dobrodey11.utils.Constants;

public class NewsPageKeyedDataSource extends PageKeyedDataSource{

    private DatabaseReference rootRef;   // Обращаемся к объекту Firebase
    private File file;
    /**
     * Key the next loadAfter query starts at, kept one past the last loaded key.
     */
    private String nextKey;
    /**
     * The value "0" tells loadInitial to query from the very first item instead of using startAt;
     * after a load, the field holds the key of the last item fetched.
     */
    private String prevKey = "0";
    /**
     * Key of the earliest item loaded so far, set by loadInitial and moved back by each
     * loadBefore.
     */
    private String firstKey;

    public NewsPageKeyedDataSource(Context context, String lastID){

        rootRef = FirebaseDatabase.getInstance().getReference();

        try {
            //область памяти устройство, для хранения данных приложения
            file = new File(context.getExternalFilesDir(null), Constants.FILE_NEWS_ID);
            //проверяем файл
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                //меняем ключ после которого начнется выгрузка
                String line = br.readLine();
                // A saved file whose first line is empty or missing leaves prevKey at "0", so
                // loading starts from the beginning.
                if(line != null) {
                    prevKey = line;
                }

                br.close();
            }else{
                prevKey = lastID;
            }
        }catch (IOException e){

        }

    }

    /**
     * Used by loadInitial: the first child's key becomes firstKey, the last child's key becomes
     * prevKey, and nextKey is that last key plus one. Keys must parse as long integers for this.
     * For keys 5, 6, 7 this gives firstKey "5", prevKey "7" and nextKey "8", and the callback
     * receives "7" as the previous-page key and "8" as the next. With no children, firstKey and
     * prevKey keep their earlier values.
     */
    private void loadNews(DataSnapshot dataSnapshot, @NonNull LoadInitialCallback callback){

        List<News> newsList = new ArrayList<>();
        for(DataSnapshot messageSnapshot: dataSnapshot.getChildren()){
            if(newsList.isEmpty()) firstKey = messageSnapshot.getKey();//id самой первой новости при первоначальной загрузки
            prevKey = messageSnapshot.getKey();//id последней новости из ветки

            News mNews = messageSnapshot .getValue(News.class);
            newsList.add(mNews);
        }

        nextKey = String.valueOf(Long.parseLong(prevKey) + 1);//id первой новости при последующей загрузке
        callback.onResult(newsList, prevKey,nextKey);

    }


    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull final LoadInitialCallback callback) {

        // A one-element array lets the listener below swap in the fallback query while the
        // variable itself stays effectively final.
        final Query[] query = new Query[1];

        if(!prevKey.equals("0")) {
            // startAt includes prevKey itself, so the item under the saved key is the first one
            // returned.
            query[0] = rootRef.child("news").orderByKey().startAt(prevKey).limitToFirst(Constants.TOTAL_ITEMS_TO_LOAD);
        }else{
            query[0] = rootRef.child("news").orderByKey().limitToFirst(Constants.TOTAL_ITEMS_TO_LOAD);
        }

        query[0].addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //Если по сохраненному ключу новостей нет, а файл все еще присутствует, удаляем файл
                // и загружаем новости с начала
                if(file != null && file.exists() && dataSnapshot.getValue() == null) {
                    file.delete();

                    query[0] = rootRef.child("news").orderByKey().limitToFirst(Constants.TOTAL_ITEMS_TO_LOAD);

                    query[0].addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            loadNews(dataSnapshot, callback);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }else

                loadNews(dataSnapshot, callback);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void loadBefore(@NonNull LoadParams params, @NonNull final LoadCallback callback) {

        // Steps back one page size from firstKey. With a page size of 10, firstKey 25 gives start
        // "15" and limit 10 (items 15 to 24). firstKey 5 gives start "1" and limit 4. firstKey 1
        // gives null, and no query is made.
        long firstId = Long.parseLong(firstKey);
        String nextKey = null;
        if((firstId - Constants.TOTAL_ITEMS_TO_LOAD) > 1){
            nextKey = String.valueOf(firstId - Constants.TOTAL_ITEMS_TO_LOAD);
        }else if(firstId == 1){
            nextKey = null;
        }else{
            nextKey = "1";
        }

        final String finalNextKey = nextKey;
        if(nextKey != null) {
            int limit = (int) (firstId - Integer.parseInt(nextKey));
            Query query = rootRef.child("news").orderByKey().startAt(nextKey).limitToFirst(limit);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    List<News> newsList = new ArrayList<>();
                    for(DataSnapshot messageSnapshot: dataSnapshot.getChildren()){
                        // Moves firstKey to the earliest item of this page, so the next loadBefore
                        // steps back from there.
                        if(newsList.isEmpty()) firstKey = messageSnapshot.getKey();//id самой первой загруженной новости
                        News mNews = messageSnapshot .getValue(News.class);
                        newsList.add(mNews);
                    }
                    // The start key is passed as the adjacent page key, although later loadBefore
                    // calls work from firstKey instead.
                    callback.onResult(newsList, finalNextKey);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }




    }

    @Override
    public void loadAfter(@NonNull LoadParams params, @NonNull final LoadCallback callback) {

        // Starts at the shared nextKey, one past the last loaded key, so this page does not
        // overlap the one before it.
        Query query = rootRef.child("news").orderByKey().startAt(nextKey).limitToFirst(Constants.TOTAL_ITEMS_TO_LOAD);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<News> newsList = new ArrayList<>();
                for(DataSnapshot messageSnapshot: dataSnapshot.getChildren()){
                    News mNews = messageSnapshot .getValue(News.class);
                    newsList.add(mNews);
                    prevKey = messageSnapshot.getKey();//id последней новости
                }

                // With no children, prevKey is unchanged, so nextKey comes out the same as before.
                nextKey = String.valueOf(Long.parseLong(prevKey) + 1);

                callback.onResult(newsList, nextKey);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }







}
