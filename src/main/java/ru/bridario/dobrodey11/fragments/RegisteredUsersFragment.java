/*
 * Lists the records under users, ordered by key, in a RecyclerView backed by a FirebaseUI adapter,
 * with one registered_user row per record bound through UsersHolder. The "mode" fragment argument
 * decides the screen: "guest" gets a centred notice instead of the list, and any other mode builds
 * the adapter. In "user" mode, onStart and onStop also start and stop the adapter's listening,
 * alongside the view lifecycle owner given to its options.
 */
package ru.bridario.dobrodey11.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.holders.UsersHolder;
import ru.bridario.dobrodey11.models.User;

public class RegisteredUsersFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Stays null in guest mode, because only the non-guest branch builds it.
     */
    FirebaseRecyclerAdapter adapter;
    private DatabaseReference rootRef;
    /**
     * Read once in onViewCreated and checked again by onStart and onStop.
     */
    String mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registered_users, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.registered_users_list);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        rootRef = FirebaseDatabase.getInstance().getReference();

        // Taken from the fragment arguments, which must hold "mode" before the view is created.
        mode = getArguments().getString("mode");

        if (mode.equals("guest")) {
            RelativeLayout relativeLayout = view.findViewById(R.id.registered_users_layout);
            TextView information = new TextView(getContext());
            information.setText("Гости не могут видеть список зарегистрированных пользователей!");
            information.setTextSize(16);
            information.setGravity(Gravity.CENTER);
            // The text size of 16 is in sp, but the padding is raw pixels: 50 on the left and
            // right and 60 on top.
            information.setPadding(50, 60, 50, 0);
            relativeLayout.addView(information);
        } else {
            // Отображение списка зарегистрированных пользователей
            getRegisteredUsersList();
        }
    }

    // Получение списка зарегистрированных пользователей
    private void getRegisteredUsersList() {
        Query query = rootRef.child("users").orderByKey();

        // The adapter goes with this view, not with the fragment, which may outlive it.
        FirebaseRecyclerOptions<User> options =
                new FirebaseRecyclerOptions.Builder<User>().setQuery(query, User.class)
                        .setLifecycleOwner(getViewLifecycleOwner()).build();

        // Each user record is deserialized into a User and passed to the holder together with the
        // application context.
        adapter = new FirebaseRecyclerAdapter<User, UsersHolder>(options) {

            @NonNull
            @Override
            public UsersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.registered_user, parent, false);
                return new UsersHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull UsersHolder holder, int position,
                                            @NonNull User model) {
                holder.setData(model, getActivity().getApplicationContext());
            }
        };

        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check matters because onStart also runs in guest mode, where no adapter exists.
        if (mode.equals("user")) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mode.equals("user")) {
            adapter.stopListening();
        }
    }
}
