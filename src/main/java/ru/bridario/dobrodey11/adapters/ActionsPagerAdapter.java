/*
 * Supplies a fixed number of ActionFragment pages. Zero-based positions are shifted to one-based
 * ids and titles, so position 0 gives the argument "1" and the title "Акция 1".
 */
package ru.bridario.dobrodey11.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.bridario.dobrodey11.fragments.ActionFragment;

/**
 * One tab per action; tab N shows actions/N through an ActionFragment with the "id" argument N.
 */
public class ActionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set once by the constructor and never changed, so the number of tabs is fixed for the
     * adapter's lifetime.
     */
    private int count;

    public ActionsPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ActionFragment();
        Bundle args = new Bundle();
        // Position 2 becomes "3". Ids are passed as strings.
        args.putString("id", String.valueOf(position + 1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Акция " + (position + 1);
    }
}
