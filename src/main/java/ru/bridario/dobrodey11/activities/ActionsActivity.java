/*
 * Shows a tabbed pager of actions whose page count arrives as a string extra from the launching
 * intent; the tab layout takes its tabs from the pager adapter and stays in step with swiping.
 */
package ru.bridario.dobrodey11.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.adapters.ActionsPagerAdapter;

public class ActionsActivity extends AppCompatActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ActionsPagerAdapter actionsPagerAdapter;
    private int count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_actions);

        viewPager = findViewById(R.id.actions_view_pager);
        tabLayout = findViewById(R.id.actions_tab_layout);

        // The "actions_count" extra must be a decimal string, for example "3" gives three pages; a
        // missing or non-numeric extra makes parseInt throw NumberFormatException.
        count = Integer.parseInt(getIntent().getStringExtra("actions_count"));

        actionsPagerAdapter = new ActionsPagerAdapter(getSupportFragmentManager(), count);
        viewPager.setAdapter(actionsPagerAdapter);
        // Builds the tabs from the adapter set just above and links tab taps with page swipes.
        tabLayout.setupWithViewPager(viewPager);
    }
}
