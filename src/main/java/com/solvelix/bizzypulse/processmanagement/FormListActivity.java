/*
 * Shows a two-tab screen, forms and activities, with a ViewPager whose adapter returns two
 * fragment instances created once as fields. Swiping updates the selected tab and tapping a tab
 * moves the pager. onCreate reads the launching intent's extras once: it stores the client in
 * Session, sets the title, parses the task JSON for task triggers and keeps polygon points. The
 * same extras Bundle becomes each fragment's arguments and is also read directly by
 * FormActivityFragment. ActivateFrag lets a fragment switch pages.
 */
package com.solvelix.bizzypulse.processmanagement;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvelix.bizzypulse.R;
import com.solvelix.bizzypulse.utils.Session;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

public class FormListActivity extends AppCompatActivity implements MaterialTabListener {

    /**
     * Parsed only when TrgType is "Task"; otherwise both stay null.
     */
    JsonObject taskJson,DefJson;
    MaterialTabHost tabHost;
    ViewPager pager;
    ViewPagerAdapter adapter;
    /**
     * getItem hands back these same instances, so each tab keeps one fragment object for the
     * activity's lifetime.
     */
    Fragment fragmentTab1 = new FormListFragment();
    Fragment fragmentTab2 = new FormActivityFragment();
    /**
     * Set from the intent in onCreate; it stays null when the intent has no extras.
     */
    Bundle extras = null;

    ArrayList<LatLng> PolygonPoints;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_tab_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        extras = getIntent().getExtras();

        if (extras != null) {
            Session.SetClientId(extras.getString("ClientId"));
            Session.SetClientName(extras.getString("ClientName"));
            actionBar.setTitle(extras.getString("ClientName"));
            // This second setTitle replaces the first, so the bar shows the "Name" extra.
            actionBar.setTitle(extras.getString("Name"));
            if(extras.getString("TrgType").equals("Task")){
                taskJson = new JsonParser().parse(extras.getString("taskjson")).getAsJsonObject();
                DefJson = new JsonParser().parse(extras.getString("DefJson")).getAsJsonObject();
            }
            if (extras.getParcelableArrayList("polygon") != null) {
                PolygonPoints = extras.getParcelableArrayList("polygon");
            }
        }

        tabHost = (MaterialTabHost) findViewById(R.id.fragment_container);
        tabHost.setPrimaryColor(getResources().getColor(R.color.appColorStatus));
        tabHost.setAccentColor(getResources().getColor(R.color.white));
        // init view pager
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps the tab host in step when the user swipes; onTabSelected covers the other
        // direction.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                tabHost.setSelectedNavigationItem(position);
            }
        });
        // insert the forms and activities tabs
        tabHost.addTab(
                tabHost.newTab()
                        .setText(getResources().getString(R.string.forms))
                        .setTabListener(this)
        );

        tabHost.addTab(
                tabHost.newTab()
                        .setText(getResources().getString(R.string.activities))
                        .setTabListener(this)
        );

        pager.setCurrentItem(0);
    }
    /**
     * Only pages 0 and 1 exist, so values of 2 or more are ignored.
     */
    public void ActivateFrag(int pageId)
    {
        if(pageId<2)
        pager.setCurrentItem(pageId);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        switch (item.getItemId()) {
            case android.R.id.home: {
                // finish the activity
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps pager positions to the two field fragments and gives both the activity's extras as
     * arguments.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int num) {
            // Any position other than 0 or 1 falls back to the forms fragment.
            android.support.v4.app.Fragment fragment=fragmentTab1;
            switch (num)
            {
                case 0:
                    fragment = fragmentTab1;
                    break;
                case 1:
                    fragment = fragmentTab2;
                    break;
            }
            // The same extras Bundle is set as arguments every time a page is requested.
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        public int getCount()
        {
            // Two pages, matching the two tabs added in onCreate and the limit in ActivateFrag.
            return 2;
        }
    }
}
