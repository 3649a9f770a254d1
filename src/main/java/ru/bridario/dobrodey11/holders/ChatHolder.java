/*
 * Binds one chat message to a recycled list row: the constructor looks up the name, message, time
 * and avatar views once, and setChatMessage fills them from a ChatMessage each time the row is
 * reused for another message.
 */
package ru.bridario.dobrodey11.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.models.ChatMessage;

public class ChatHolder extends RecyclerView.ViewHolder {

    public TextView textName;
    public TextView textMessage;
    public TextView textDateAndTime;
    public CircleImageView imageView;

    public ChatHolder(View itemView) {
        super(itemView);
        textName = itemView.findViewById(R.id.chat_user_name);
        textMessage = itemView.findViewById(R.id.chat_user_message);
        textDateAndTime = itemView.findViewById(R.id.chat_date_and_time);
        imageView = itemView.findViewById(R.id.chat_user_image);
    }

    /**
     * The three texts are set exactly as the model returns them, while Glide loads the avatar
     * asynchronously into imageView, showing default_profile until the image arrives.
     */
    public void setChatMessage(ChatMessage chatMessage, Context context) {
        textName.setText(chatMessage.getName());
        textMessage.setText(chatMessage.getMessage());
        textDateAndTime.setText(chatMessage.getDateAndTime());

        RequestOptions options  = new RequestOptions().placeholder(R.drawable.default_profile);
        Glide.with(context)
                .load(chatMessage.getImage())
                .apply(options)
                .into(imageView);
    }
}
