/*
 * Both comparisons return false, so DiffUtil treats every old and new News item as different and
 * rebinds each row on every update.
 */
package ru.bridario.dobrodey11.utils;

import android.support.v7.util.DiffUtil;

import ru.bridario.dobrodey11.models.News;

public class NewsItemCallback extends DiffUtil.ItemCallback<News> {

    @Override
    public boolean areItemsTheSame(News oldItem, News newItem) {
        return false;
    }

    @Override
    public boolean areContentsTheSame(News oldItem, News newItem) {
        return false;
    }
}
