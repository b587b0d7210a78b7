package com.solvelix.bizzypulse.clientfollowup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.Session;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * A task's screen in three tabs: the client (TaskClientInfo_Info), the task and its action
 * (TaskClientInfo_Action, shown first) and the task's timeline (TaskClientInfo_Activity). The
 * fragments read the intent's extras (ClientId, ClientName, TaskId, taskjson, DefJson).
 */
public class TaskClientsInfoActivity extends AppCompatActivity implements MaterialTabListener {
    private static final String[] TITLES = {"Client", "Task", "Timeline"};

    MaterialTabHost tabHost;
    ViewPager pager;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        extras = getIntent().getExtras();
        Session.SetClientId(extras.getString("ClientId"));
        Session.SetClientName(extras.getString("ClientName"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(extras.getString("ClientName"));

        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? new TaskClientInfo_Info()
                        : position == 1 ? new TaskClientInfo_Action() : new TaskClientInfo_Activity();
                fragment.setArguments(extras);
                return fragment;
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
        pager.setCurrentItem(1);
        tabHost.setSelectedNavigationItem(1);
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
