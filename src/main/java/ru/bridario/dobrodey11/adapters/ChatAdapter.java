/*
 * Binds a caller-owned list of ChatMessage objects to ChatHolder rows inflated from
 * chat_message_item. The list is held by reference, so its size and contents at bind time decide
 * what is shown. The stored context is handed to the holder for each row.
 */
package ru.bridario.dobrodey11.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.holders.ChatHolder;
import ru.bridario.dobrodey11.models.ChatMessage;

/**
 * Shows the caller's list of chat messages; the caller changes the list and calls
 * notifyDataSetChanged.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {

    /**
     * Held, not copied: getItemCount and onBindViewHolder read the caller's list directly.
     */
    private List<ChatMessage> chatMessageList;
    private Context context;

    public ChatAdapter(List<ChatMessage> chatMessageList, Context context) {
        this.chatMessageList = chatMessageList;
        this.context = context;
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_message_item, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        // The holder fills the row's views, using the context for any loading it needs.
        holder.setChatMessage(chatMessageList.get(position), context);
    }

    @Override
    public int getItemCount() {
        return chatMessageList.size();
    }
}
