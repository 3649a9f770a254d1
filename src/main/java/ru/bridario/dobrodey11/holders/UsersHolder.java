/*
 * Fills one registered-user row: the constructor caches the name, status and avatar views, and
 * setData writes the display name, an online label or a relative last-seen text from GetTimeAgo,
 * then loads the avatar through Glide.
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
import ru.bridario.dobrodey11.models.User;
import ru.bridario.dobrodey11.utils.GetTimeAgo;

public class UsersHolder extends RecyclerView.ViewHolder {

    private TextView name;
    private TextView online;
    private CircleImageView image;

    public UsersHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.registered_user_display_name);
        online = itemView.findViewById(R.id.registered_user_online);
        image = itemView.findViewById(R.id.registered_user_image);
    }

    public void setData(User user, Context context) {
        name.setText(user.getDisplayName());

        // Last seen is a numeric timestamp string; null becomes "0", which GetTimeAgo answers with
        // its error text, and a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        String str = user.getLastSeen() != null ? user.getLastSeen() : "0";
        long lastTime = Long.parseLong(str);
        String lastSeenTime = GetTimeAgo.getTimeAgo(lastTime);
        // The relative time is computed for every user but shown only when isOnline is false.
        if (user.isOnline()) {
            online.setText("онлайн");
        } else {
            online.setText(lastSeenTime);
        }

        RequestOptions options  = new RequestOptions().placeholder(R.drawable.default_profile);
        Glide.with(context)
                .load(user.getImage())
                .apply(options)
                .into(image);
    }
}
