/*
 * Shows the shared chat stored under chat_messages and reads the activity's "mode" intent extra to
 * decide whether the user may post. loadChatMessages subscribes to the newest 16 messages by key
 * and appends each one as it arrives, later posts included. Pull-to-refresh calls
 * loadMoreChatMessages, which fetches the batch ending at the oldest loaded key and inserts the
 * older messages at the top. The two loaders share itemPos, lastKey, prevKey and
 * uniqueChatMessageKeys to know where to insert and which keys are already shown. Every child
 * listener is recorded in listeners and removed with the view, and a deleted message restarts the
 * activity so the list is rebuilt.
 */
package ru.bridario.dobrodey11.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.adapters.ChatAdapter;
import ru.bridario.dobrodey11.models.ChatMessage;
import ru.bridario.dobrodey11.utils.Constants;
import ru.bridario.dobrodey11.utils.FileWatcher;

public class ChatFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    private RecyclerView recyclerView;
    private final List<ChatMessage> chatMessageList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private ChatAdapter chatAdapter;
    /**
     * Batch size of both queries. The paging query's end key counts toward its 16, so a refresh
     * yields at most 15 older messages.
     */
    private static final byte TOTAL_ITEMS_TO_LOAD = 16;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton btnSendMessage;
    private EditText editTextMessage;
    private DatabaseReference rootRef;
    /**
     * Insertion index. It counts up once per message in the initial load, and each refresh resets
     * it to 0 so older messages are inserted from the top down in key order.
     */
    private byte itemPos = 0;
    /**
     * lastKey is the oldest key on screen and the end of the next paging query; prevKey starts as
     * the same key from the initial load.
     */
    private String lastKey = "", prevKey = "";
    /**
     * Holds keys already shown by paging, plus the oldest key of the initial load, so a batch that
     * overlaps the screen adds nothing twice.
     */
    private HashSet<String> uniqueChatMessageKeys = new HashSet<>();
    private String mode;
    private final String GUEST = "guest";
    /**
     * Set only in "user" mode, which is also the only mode with a send button, the sole caller of
     * getImageUrlFromFile.
     */
    private File file;
    private FileWatcher fileWatcher;
    /**
     * Each child listener added here, with its query, so that the listeners go with the view.
     */
    private final HashMap<ChildEventListener, Query> listeners = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Инициализация
        swipeRefreshLayout = view.findViewById(R.id.chat_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.chat_message_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        chatAdapter = new ChatAdapter(chatMessageList, getActivity());
        recyclerView.setAdapter(chatAdapter);
        rootRef = FirebaseDatabase.getInstance().getReference();

        // Загрузка первоначальной группы сообщений
        loadChatMessages();
        // "guest" hides the input row, "user" wires up sending, and any other value does neither;
        // the initial load above runs in every mode.
        mode = getActivity().getIntent().getStringExtra("mode");

        if (mode.equals(GUEST)) {
            view.findViewById(R.id.chat_linear_layout).setVisibility(View.GONE);
        } else if (mode.equals("user")) {
            btnSendMessage = view.findViewById(R.id.chat_send_message);
            editTextMessage = view.findViewById(R.id.chat_message);
            file = new File(getActivity().getExternalFilesDir(null),
                    Constants.FILE_CHAT_USER_IMAGE_URL);
            fileWatcher = new FileWatcher(file);

            // Установка обработчика событий для кнопки отправки сообщения
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String chatMessage = editTextMessage.getText().toString();
                    // Если в поле ввода сообщения отсутствует какой-либо текст
                    if (chatMessage.equals("")) {
                        Toast.makeText(getActivity(),
                                "Сообщение не может быть пустым!", Toast.LENGTH_SHORT).show();
                    }
                    // Иначе
                    else {
                        // Запись сообщения в БД
                        final DatabaseReference refChatMessages = rootRef.child("chat_messages");
                        // The timestamp is day.month.year hours:minutes in the fixed zone GMT+3,
                        // whatever the device's own zone is.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));
                        final String currentDateAndTime = sdf.format(new Date());
                        final String username =
                                FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                        final String login = getActivity().getIntent().getStringExtra("login");
                        final ChatMessage chatMessageObj = new ChatMessage(username, chatMessage,
                                currentDateAndTime, getImageUrlFromFile(), login);
                        // push() creates a time-ordered key, so the new message sorts last and
                        // reaches the initial query's onChildAdded, which appends it to the list.
                        refChatMessages.push().setValue(chatMessageObj);
                        // Очистка поля ввода сообщения
                        editTextMessage.setText("");

                        // Scrolls to the last message in the list, which by then holds the one
                        // just sent (the node may hold more than are loaded).
                        refChatMessages.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Прокрутка списка сообщений вниз
                                recyclerView.scrollToPosition(chatMessageList.size() - 1);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            });
        }

        // Установка обработчика событий для pull-to-refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging inserts from the top, so the index restarts at 0 for each batch.
                itemPos = 0; // Сброс
                loadMoreChatMessages();
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each refresh adds its own listener, so this removes the initial one and every paging one
        // made while the view existed.
        for (ChildEventListener listener : listeners.keySet()) {
            listeners.get(listener).removeEventListener(listener);
        }
        listeners.clear();
    }

    // Пересоздание активности
    private void restartActivity() {
        // Finishing and restarting with the same intent rebuilds the screen, so the list reloads
        // from the newest messages. Nothing happens if the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
        }
    }

    // Загрузка и отображение группы более ранних сообщений
    // (группа заканчивается самым ранним уже загруженным сообщением)
    private void loadMoreChatMessages() {
        // endAt is inclusive. With lastKey = k, the query returns up to 15 keys before k plus k
        // itself, in ascending key order.
        Query query = rootRef.child("chat_messages").orderByKey()
                .endAt(lastKey).limitToLast(TOTAL_ITEMS_TO_LOAD);
        // A one-element array lets the anonymous listener decrement it. It starts at 15, the most
        // older messages a batch can add.
        final byte[] count = {TOTAL_ITEMS_TO_LOAD - 1};

        listeners.put(query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                final String chatMessageKey = dataSnapshot.getKey();

                // Если сообщение ещё не было загружено
                if (!uniqueChatMessageKeys.contains(chatMessageKey)) {
                    uniqueChatMessageKeys.add(chatMessageKey);

                    if (!prevKey.equals(chatMessageKey)) {
                        // Получили сообщение
                        final ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                        // Добавили в список
                        chatMessageList.add(itemPos++, chatMessage);
                        count[0]--;
                    } else {
                        // A key equal to prevKey is recorded but not shown, and prevKey advances
                        // to the current lastKey.
                        prevKey = lastKey;
                    }

                    // The first message inserted in a batch is its oldest, so it becomes the end
                    // key of the next refresh.
                    if (itemPos == 1) {
                        lastKey = chatMessageKey;
                    }

                    // Уведомляем адаптер об изменении
                    chatAdapter.notifyDataSetChanged();

                    // A full batch takes count from 15 to 0, and position 15 is then the message
                    // that was on top before the refresh, so the view stays where the user was. A
                    // short batch near the start of the chat scrolls to the top.
                    if (count[0] == 0) {
                        // Загружена полная группа сообщений
                        recyclerView.scrollToPosition(TOTAL_ITEMS_TO_LOAD - 1);
                    } else {
                        recyclerView.scrollToPosition(0);
                    }

                    // Остановка анимации обновления
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Сообщение уже загружено, остановка анимации обновления
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            // Unlike the initial query, any removal reported here restarts the activity without
            // checking.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Сообщение было удалено
                restartActivity();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }), query);
    }

    // Загрузка и отображение первоначальной группы сообщений
    // (загружаются последние сообщения)
    private void loadChatMessages() {
        // Push keys sort by time, so ordering by key lists messages oldest first and the first
        // child delivered is the oldest of the 16.
        Query query = rootRef.child("chat_messages").orderByKey().limitToLast(TOTAL_ITEMS_TO_LOAD);

        listeners.put(query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Получили сообщение
                final ChatMessage chatMessage = dataSnapshot.getValue(ChatMessage.class);
                itemPos++;

                // Only the first child sets both keys; every later child, including new posts,
                // just appends and scrolls to the bottom.
                if (itemPos == 1) {
                    lastKey = prevKey = dataSnapshot.getKey();
                    // Recording this key makes the first refresh skip it, because the paging query
                    // ends at it.
                    uniqueChatMessageKeys.add(prevKey);
                }

                // Добавили в список
                chatMessageList.add(chatMessage);

                // Уведомляем адаптер об изменении
                chatAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(chatMessageList.size() - 1);

                // Остановка анимации обновления
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            // A new message pushes the oldest one out of the last 16, which is reported as removed
            // too; only a message gone from the node restarts the activity.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The removed child is read once more. If it still exists, it only dropped out of
                // the 16-message window.
                dataSnapshot.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot message) {
                        if (!message.exists()) {
                            // Сообщение было удалено
                            restartActivity();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }), query);
    }

    // Получение ссылки на изображение для чата из файла
    private String getImageUrlFromFile() {
        // Returns the file's first line only when the file exists and fileWatcher.isFileUpdated()
        // is true. Otherwise, and on any IOException, it falls through to the fixed default image
        // URL below.
        try {
            if (file.exists() && fileWatcher.isFileUpdated()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String imageUrl = bufferedReader.readLine();
                bufferedReader.close();
                return imageUrl;
            }
        } catch (IOException e) {}

        return "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" +
                "users%2Fimages%2Fdefault_chat_image%2Fdefault_image.png?alt=media&token=" +
                "YOUR_DOWNLOAD_TOKEN";
    }
}
