package com.solvelix.bizzypulse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solvelix.bizzypulse.utils.AppSetting;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * The day's work in three tabs: Alerts (follow-ups due today or overdue), Schedules and Tasks.
 * The "tab" extra (0, 1, 2) chooses the one shown first.
 */
public class AlertsActivity extends AppCompatActivity implements MaterialTabListener {
    private static final String[] TITLES = {"Alerts", "Schedules", "Tasks"};

    MaterialTabHost tabHost;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        AppSetting.LoadSettings(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Alerts");

        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return new SchedulesFragment();
                    case 2:
                        return new TasksFragment();
                    default:
                        return new AlertsFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
        for (String title : TITLES) {
            tabHost.addTab(tabHost.newTab().setText(title).setTabListener(this));
        }
        int tab = getIntent().getIntExtra("tab", 0);
        pager.setCurrentItem(tab);
        tabHost.setSelectedNavigationItem(tab);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
