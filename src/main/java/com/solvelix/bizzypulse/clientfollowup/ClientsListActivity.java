package com.solvelix.bizzypulse.clientfollowup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.AppSetting;
import com.solvelix.bizzypulse.utils.SqlDao;

import java.util.ArrayList;
import java.util.HashMap;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * The clients with open follow-ups, one tab per client type (ClientFragmentAll with that type's
 * name). The "tab" extra is the ClientTypeId shown first (1 clients, 2 leads). When client
 * creation is allowed, the menu's New Lead opens ClientAddChange for a new lead.
 */
public class ClientsListActivity extends AppCompatActivity implements MaterialTabListener {
    MaterialTabHost tabHost;
    ViewPager pager;
    ArrayList<HashMap<String, String>> types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        AppSetting.LoadSettings(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Customers");

        types = SqlDao.GetClientTypeList(this);
        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("ClientType", types.get(position).get("ClientTypeName"));
                Fragment fragment = new ClientFragmentAll();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return types.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });
        int first = 0;
        String wanted = String.valueOf(getIntent().getIntExtra("tab", 1));
        for (int i = 0; i < types.size(); i++) {
            tabHost.addTab(tabHost.newTab().setText(types.get(i).get("ClientTypeName")).setTabListener(this));
            if (wanted.equals(types.get(i).get("ClientTypeId"))) {
                first = i;
            }
        }
        pager.setCurrentItem(first);
        tabHost.setSelectedNavigationItem(first);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSetting.HasAccess(AppSetting.Sett_IsClientCreation)) {
            menu.add(Menu.NONE, R.id.action_client, Menu.NONE, "New Lead");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_client) {
            startActivity(new Intent(this, ClientAddChange.class).putExtra("Title", "New Lead"));
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
