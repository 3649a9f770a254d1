/*
 * Renders one news item in a recycled list row: the constructor caches the date, text and title
 * views plus an image container, and bind fills the texts and rebuilds the container with one
 * image view per URL taken from the item.
 */
package ru.bridario.dobrodey11.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.News;

public class NewsHolder extends RecyclerView.ViewHolder{

    private TextView date;
    private TextView text;
    private TextView title;
    private LinearLayout layout;

    public NewsHolder(View itemView) {
        super(itemView);

        date = itemView.findViewById(R.id.news_date);
        text = itemView.findViewById(R.id.news_text);
        title = itemView.findViewById(R.id.news_title);
        layout = itemView.findViewById(R.id.news_layout_images);
    }

    public void bind(News item, Context context) {
        date.setText(item.getDate());
        text.setText(item.getText());
        title.setText(item.getTitle());
        // Rows are reused, so the previous item's images are cleared first; without this, image
        // views would pile up across binds.
        layout.removeAllViews();

        String[] imagesUrl;
        // The images string must not be null, and the empty check matters because splitting an
        // empty string yields one empty URL; "a;b" gives two image views, each padded 20 px on top
        // and loaded by Glide with a placeholder.
        if (!item.getImages().equals("")){
            imagesUrl = item.getImages().split(";");
            for (String i : imagesUrl) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(0, 20, 0, 0);
                RequestOptions options  = new RequestOptions().placeholder(R.drawable.placeholder);
                Glide.with(context).load(i).apply(options).into(imageView);
                layout.addView(imageView);
            }
        }
    }
}
