package ru.bridario.dobrodey11.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.bridario.dobrodey11.fragments.ChatFragment;
import ru.bridario.dobrodey11.fragments.RegisteredUsersFragment;

/**
 * Two tabs of the chat screen: the chat and the registered users, who get the mode ("user" or
 * "guest") in their arguments.
 */
public class ChatPagerAdapter extends FragmentPagerAdapter {

    private String mode;

    public ChatPagerAdapter(FragmentManager fm, String mode) {
        super(fm);
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ChatFragment();
        }
        Fragment fragment = new RegisteredUsersFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Чат" : "Пользователи";
    }
}
